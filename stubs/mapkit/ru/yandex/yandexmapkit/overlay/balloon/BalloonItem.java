// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.view.View;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * A balloon at a point. Subclasses give it a view with setView; clicks are set on that view. The
 * map shows the view only while the balloon is visible.
 */
public class BalloonItem {

    protected Context context;
    private final GeoPoint point;
    private View view = null;
    private boolean visible = true;

    public BalloonItem(Context context, GeoPoint point) {
        this.context = context;
        this.point = point;
    }

    public GeoPoint getGeoPoint() {
        return point;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isVisible() {
        return visible;
    }
}

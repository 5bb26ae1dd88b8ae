// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/** One pin: a point, the drawable shown there and an optional balloon. */
public class OverlayItem {

    private final GeoPoint point;
    private final Drawable drawable;
    private BalloonItem balloonItem = null;

    public OverlayItem(GeoPoint point, Drawable drawable) {
        this.point = point;
        this.drawable = drawable;
    }

    public GeoPoint getGeoPoint() {
        return point;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setBalloonItem(BalloonItem balloonItem) {
        this.balloonItem = balloonItem;
    }

    public BalloonItem getBalloonItem() {
        return balloonItem;
    }
}

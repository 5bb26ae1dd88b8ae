// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles,
// it only shows the pins and balloons that the app adds.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;

/**
 * A light, empty surface. Every item of every added overlay is an ImageView of its drawable,
 * placed by a linear projection around the controller's center. Tapping a pin opens the item's
 * balloon next to it; tapping the empty surface closes it.
 */
public class MapView extends FrameLayout {

    private final MapController controller;
    private final LinkedHashMap<OverlayItem, ImageView> pins = new LinkedHashMap<OverlayItem, ImageView>();
    private BalloonItem shownBalloon = null;
    private boolean findMeButton = true;
    private boolean jamsButton = false;
    private boolean zoomButtons = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEEEBE4);
        controller = new MapController(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBalloon();
            }
        });
    }

    public MapController getMapController() {
        return controller;
    }

    // The stand-in draws no buttons; the flags are only kept.
    public void showFindMeButton(boolean show) {
        findMeButton = show;
    }

    public void showJamsButton(boolean show) {
        jamsButton = show;
    }

    public void showZoomButtons(boolean show) {
        zoomButtons = show;
    }

    /** Adds an ImageView for every overlay item that has none yet (called by the stand-in itself). */
    public void updatePins() {
        for (Overlay overlay : controller.getOverlayManager().getOverlays()) {
            for (final OverlayItem item : overlay.getOverlayItems()) {
                if (pins.containsKey(item)) {
                    continue;
                }
                ImageView pin = new ImageView(getContext());
                pin.setImageDrawable(item.getDrawable());
                pin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getBalloonItem() != null) {
                            showBalloon(item.getBalloonItem());
                        }
                    }
                });
                pins.put(item, pin);
                if (shownBalloon != null && shownBalloon.getView() != null) {
                    // keep the open balloon above the pins
                    addView(pin, indexOfChild(shownBalloon.getView()), wrap());
                } else {
                    addView(pin, wrap());
                }
            }
        }
        requestLayout();
    }

    /** Shows the balloon's view near its point, if the balloon is visible (one balloon at a time). */
    public void showBalloon(BalloonItem balloon) {
        if (balloon == null || !balloon.isVisible() || balloon.getView() == null) {
            return;
        }
        hideBalloon();
        View view = balloon.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        shownBalloon = balloon;
        addView(view, wrap());
        requestLayout();
    }

    public void hideBalloon() {
        if (shownBalloon != null && shownBalloon.getView() != null) {
            removeView(shownBalloon.getView());
        }
        shownBalloon = null;
    }

    private static LayoutParams wrap() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        int anchorLift = 0;
        for (Map.Entry<OverlayItem, ImageView> e : pins.entrySet()) {
            ImageView pin = e.getValue();
            Point p = controller.toScreen(e.getKey().getGeoPoint(), w, h);
            int pw = pin.getMeasuredWidth();
            int ph = pin.getMeasuredHeight();
            // the tip of the pin (bottom middle) is at the point
            pin.layout(p.x - pw / 2, p.y - ph, p.x - pw / 2 + pw, p.y);
            if (shownBalloon != null && e.getKey().getBalloonItem() == shownBalloon) {
                anchorLift = ph;
            }
        }
        if (shownBalloon != null && shownBalloon.getView() != null) {
            View view = shownBalloon.getView();
            Point p = controller.toScreen(shownBalloon.getGeoPoint(), w, h);
            int bw = view.getMeasuredWidth();
            int bh = view.getMeasuredHeight();
            int x = Math.max(0, Math.min(p.x - bw / 2, w - bw));
            int y = Math.max(0, p.y - anchorLift - bh);
            view.layout(x, y, x + bw, y + bh);
        }
    }
}

// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit;

import android.graphics.Point;

import java.util.ArrayList;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Keeps the center and the zoom (or a span to fit) of one MapView. After the position is set it
 * posts one MapEvent with message 3 to every map listener.
 */
public class MapController {

    private static final int MSG_POSITION_SET = 3;

    private final MapView mapView;
    private final OverlayManager overlayManager;
    private final ArrayList<OnMapListener> mapListeners = new ArrayList<OnMapListener>();
    private GeoPoint center = new GeoPoint(0, 0);
    private float zoom = 10;
    private double spanLat = 0;
    private double spanLon = 0;

    MapController(MapView mapView) {
        this.mapView = mapView;
        this.overlayManager = new OverlayManager(this);
    }

    public MapView getMapView() {
        return mapView;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public void addMapListener(OnMapListener listener) {
        mapListeners.add(listener);
    }

    public void showBalloon(BalloonItem balloon) {
        mapView.showBalloon(balloon);
    }

    public void setPositionAnimationTo(GeoPoint point) {
        center = point;
        positionChanged();
    }

    public void setZoomCurrent(float zoom) {
        this.zoom = zoom;
        spanLat = 0;
        spanLon = 0;
        mapView.requestLayout();
    }

    /** Fits the given span around the center; a zero span keeps the current zoom. */
    public void setZoomToSpan(double spanLat, double spanLon) {
        this.spanLat = Math.abs(spanLat);
        this.spanLon = Math.abs(spanLon);
        positionChanged();
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    private void positionChanged() {
        mapView.requestLayout();
        mapView.post(new Runnable() {
            @Override
            public void run() {
                MapEvent event = new MapEvent(MSG_POSITION_SET);
                for (OnMapListener l : new ArrayList<OnMapListener>(mapListeners)) {
                    l.onMapActionEvent(event);
                }
            }
        });
    }

    /** Linear projection of a point onto a view of the given size, center in the middle. */
    Point toScreen(GeoPoint p, int width, int height) {
        double degPerPx = 360.0 / (256.0 * Math.pow(2, zoom));
        if ((spanLat > 0 || spanLon > 0) && width > 0 && height > 0) {
            // leave a margin of 10% on each side
            degPerPx = Math.max(spanLat / (height * 0.8), spanLon / (width * 0.8));
        }
        int x = (int) Math.round(width / 2.0 + (p.getLon() - center.getLon()) / degPerPx);
        int y = (int) Math.round(height / 2.0 - (p.getLat() - center.getLat()) / degPerPx);
        return new Point(x, y);
    }
}

// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

/** The overlays shown on one map, and its my-location layer (which never gets a location). */
public class OverlayManager {

    private final MapController controller;
    private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
    private final MyLocationOverlay myLocation = new MyLocationOverlay();

    OverlayManager(MapController controller) {
        this.controller = controller;
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }

    public void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
        controller.getMapView().updatePins();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}

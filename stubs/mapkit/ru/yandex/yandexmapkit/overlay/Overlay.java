// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

/** A group of pins. Its items are shown once the overlay is added to the OverlayManager. */
public class Overlay {

    private final MapController controller;
    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

    public Overlay(MapController controller) {
        this.controller = controller;
    }

    public void addOverlayItem(OverlayItem item) {
        items.add(item);
        if (controller.getOverlayManager().getOverlays().contains(this)) {
            controller.getMapView().updatePins();
        }
    }

    public List<OverlayItem> getOverlayItems() {
        return items;
    }
}

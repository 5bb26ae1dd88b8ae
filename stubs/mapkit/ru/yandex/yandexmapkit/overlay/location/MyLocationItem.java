// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit.overlay.location;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyLocationItem {

    private final GeoPoint point;

    public MyLocationItem(GeoPoint point) {
        this.point = point;
    }

    public GeoPoint getGeoPoint() {
        return point;
    }
}

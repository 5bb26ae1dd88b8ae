// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit.overlay.location;

public interface OnMyLocationListener {

    void onMyLocationChange(MyLocationItem item);
}

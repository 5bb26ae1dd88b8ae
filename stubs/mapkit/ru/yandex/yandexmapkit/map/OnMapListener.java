// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit.map;

public interface OnMapListener {

    void onMapActionEvent(MapEvent event);
}

// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit.map;

/** A map event; the stand-in sends only message 3, after the position has been set. */
public class MapEvent {

    private final int msg;

    public MapEvent(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}

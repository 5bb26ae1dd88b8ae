// Plain stand-in for the map library ru.yandex.yandexmapkit, written for this app: no tiles.
package ru.yandex.yandexmapkit.overlay.location;

import java.util.ArrayList;

/** The my-location layer. The stand-in has no location provider: listeners are only stored. */
public class MyLocationOverlay {

    private boolean enabled = true;
    private final ArrayList<OnMyLocationListener> listeners = new ArrayList<OnMyLocationListener>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addMyLocationListener(OnMyLocationListener listener) {
        listeners.add(listener);
    }
}

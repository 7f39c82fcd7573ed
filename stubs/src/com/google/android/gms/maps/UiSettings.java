// Stand-in for the Google Maps SDK's UiSettings (not served by any registry): the stand-in map has no zoom
// controls and no gestures but taps, so these settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}

// Stand-in for the Google Maps SDK's Polyline (not served by any registry): a line that the stand-in
// GoogleMap keeps; the constructor is the stand-in map's own.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;
    private final List<Polyline> owner;
    private final Runnable onChange;

    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable onChange) {
        this.options = options;
        this.owner = owner;
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public float getWidth() {
        return options.width;
    }

    public int getColor() {
        return options.color;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}

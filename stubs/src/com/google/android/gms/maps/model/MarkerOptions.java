// Stand-in for the Google Maps SDK: what a marker is built from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title, snippet;
    boolean draggable, visible = true;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
    /**
     * The icon is dropped; the SDK keeps it to draw the marker.
     */
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
}

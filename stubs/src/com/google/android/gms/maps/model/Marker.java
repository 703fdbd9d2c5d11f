// Stand-in for the Google Maps SDK: a marker keeps its title, snippet, position and tag.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title, snippet;
    private final boolean visible;
    private Object tag;

    /**
     * The draggable flag is not kept here, so this marker cannot report it as the SDK's marker
     * does.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        visible = options.visible;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public boolean isVisible() { return visible; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
}

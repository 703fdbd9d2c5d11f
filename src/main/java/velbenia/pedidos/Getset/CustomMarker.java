/*
 * Holds one map point: an id, plus a latitude and longitude that the constructor fixes and the two
 * getters read.
 */
package velbenia.pedidos.Getset;

/**
 * A point on the business map.
 */
public class CustomMarker {

    private String id;
    private double customMarkerLatitude;
    private double customMarkerLongitude;

    public CustomMarker(String id, double latitude, double longitude) {
        this.id = id;
        this.customMarkerLatitude = latitude;
        this.customMarkerLongitude = longitude;
    }

    public double getCustomMarkerLatitude() {
        return customMarkerLatitude;
    }

    public double getCustomMarkerLongitude() {
        return customMarkerLongitude;
    }
}

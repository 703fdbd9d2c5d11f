// Stand-in for the Google Maps SDK (a renderer, reached only through Google Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for the Google Maps SDK: a marker icon (the stand-in draws none).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}

// Stand-in for the Google Maps SDK: keeps the UI switches the code sets.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean compass, rotate, tilt, zoomControls, myLocationButton;

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}

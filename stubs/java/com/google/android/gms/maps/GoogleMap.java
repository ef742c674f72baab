// Stand-in for Google Maps' GoogleMap: no renderer, so the display settings draw nothing; the camera
// position is kept and can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMap {
    public static final int MAP_TYPE_TERRAIN = 3;

    private CameraPosition cameraPosition;

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        // Null until moveCamera is called; the real map always returns a position.
        return cameraPosition;
    }
}

// Stand-in for the map library's callback (the real map renders only through a device service).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

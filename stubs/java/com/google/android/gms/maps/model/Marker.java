// Stand-in for Google Maps' Marker (the app only declares one).
package com.google.android.gms.maps.model;

public final class Marker {
}

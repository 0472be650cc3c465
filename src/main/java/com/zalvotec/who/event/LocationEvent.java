package com.zalvotec.who.event;

/**
 * Where the device is, posted on RxBus when the location is known.
 */
public class LocationEvent {
    public final double longitude;
    public final double latitude;

    public LocationEvent(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}

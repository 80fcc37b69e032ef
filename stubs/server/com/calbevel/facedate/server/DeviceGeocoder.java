/*
 * Stand-in for the device's geocoder, for the start example and the tests: it answers the address
 * that was set for the device.
 */
package com.calbevel.facedate.server;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {

    private static Address address;

    public static void setAddress(Address deviceAddress) {
        address = deviceAddress;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        if (address != null) {
            addresses.add(address);
        }
        return addresses;
    }
}

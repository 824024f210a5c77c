/*
 * Stand-in for the platform's geocoding service (a server that can't be had here): a Robolectric
 * shadow of android.location.Geocoder, named in robolectric.properties, so the start and the tests
 * run with it. getFromLocation answers with the nearest place of a small table when it lies within
 * 100 km, and with no address otherwise.
 */
package stub.start;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class NearestPlaceGeocoder {
    private static final double REACH_METRES = 100_000;
    /** Country, locality, address line, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"France", "Paris", "Place de l'Hôtel de Ville, 75004 Paris, France", 48.8566, 2.3522},
            {"China", "Shanghai", "People's Square, Huangpu, Shanghai, China", 31.2304, 121.4737},
            {"China", "Beijing", "Tiananmen Square, Dongcheng, Beijing, China", 39.9042, 116.4074},
            {"United Kingdom", "London", "Trafalgar Square, London WC2N 5DN, United Kingdom", 51.5074, -0.1278},
            {"United States", "New York", "Times Square, New York, NY 10036, United States", 40.7580, -73.9855},
            {"Japan", "Tokyo", "Shibuya Crossing, Shibuya City, Tokyo, Japan", 35.6595, 139.7005}};

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        Object[] nearest = null;
        float best = Float.MAX_VALUE;
        float[] metres = new float[1];
        for (Object[] place : PLACES) {
            Location.distanceBetween(latitude, longitude, (double) place[3], (double) place[4], metres);
            if (metres[0] < best) {
                best = metres[0];
                nearest = place;
            }
        }
        if (best <= REACH_METRES && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setCountryName((String) nearest[0]);
            address.setLocality((String) nearest[1]);
            address.setAddressLine(0, (String) nearest[2]);
            address.setLatitude((double) nearest[3]);
            address.setLongitude((double) nearest[4]);
            found.add(address);
        }
        return found;
    }
}

/*
 * Stand-in for the device's geocoder (android.location.Geocoder) while the app runs in Robolectric:
 * getFromLocationName answers from the postcode address lookup's own data
 * (stubs/data/addresses.properties). An address as the lookup lists it (its non-empty parts joined
 * by ", ") is found with its postcode written as usual, outward and inward parts apart ("ZZ1 1AA").
 * getFromLocation finds nothing, as with Robolectric's own geocoder, which this one replaces.
 * Robolectric applies it through the shadows setting in robolectric.properties.
 */
package standin.host;

import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringJoiner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.AddressLookup;

@Implements(android.location.Geocoder.class)
public class DeviceGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<>();
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		Properties data = AddressLookup.data();
		List<Address> found = new ArrayList<>();
		for (String postcode : data.stringPropertyNames()) {
			for (String address : data.getProperty(postcode).split("\\|")) {
				StringJoiner listed = new StringJoiner(", ");
				for (String part : address.split(",")) {
					if (!part.trim().isEmpty()) listed.add(part.trim());
				}
				if (found.size() < maxResults && listed.toString().equalsIgnoreCase(locationName.trim())) {
					Address a = new Address(Locale.UK);
					a.setAddressLine(0, listed.toString());
					a.setPostalCode(postcode.substring(0, postcode.length() - 3) + " " + postcode.substring(postcode.length() - 3));
					found.add(a);
				}
			}
		}
		return found;
	}
}

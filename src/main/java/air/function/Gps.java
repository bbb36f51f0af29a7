package air.function;

import air.zhiji.meiyo.R;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The phone's position: GetGps stores the longitude and latitude of a location fix as Lng/Lat in
 * StorageData "UserInfo", and the place names found for it as Country/Province/City/District.
 * CalcDistance gives the distance between two points as text.
 */
public class Gps {
	private final Context Acontext;
	private final CollectInfo Ci = new CollectInfo();
	private LocationManager Lm;

	public Gps(Context context) {
		this.Acontext = context;
	}

	/**
	 * Stores the newest last known fix of the enabled providers at once, then asks those providers
	 * for updates at most every MinTime milliseconds and stores the first fix that arrives.
	 */
	public void GetGps(long MinTime) {
		try {
			Lm = (LocationManager) Acontext.getSystemService(Context.LOCATION_SERVICE);
			List<String> Providers = Lm.getProviders(true);
			Location Best = null;
			for (String Provider : Providers) {
				Location Loc = Lm.getLastKnownLocation(Provider);
				if (Loc != null && (Best == null || Loc.getTime() > Best.getTime())) {
					Best = Loc;
				}
			}
			if (Best != null) {
				SaveLocation(Best);
			}
			for (String Provider : Providers) {
				if (!Provider.equals(LocationManager.PASSIVE_PROVIDER)) {
					Lm.requestLocationUpdates(Provider, MinTime, 0, Ll);
				}
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	// Takes the first fix from the providers, then stops the updates
	private final LocationListener Ll = new LocationListener() {
		public void onLocationChanged(Location Loc) {
			Lm.removeUpdates(this);
			SaveLocation(Loc);
		}
		public void onStatusChanged(String Provider, int Status, Bundle Extras) {
		}
		public void onProviderEnabled(String Provider) {
		}
		public void onProviderDisabled(String Provider) {
		}
	};

	/**
	 * Stores Lng/Lat, then looks the place names up on a worker thread, as the Geocoder may ask
	 * a server.
	 */
	private void SaveLocation(final Location Loc) {
		final StorageData Sd = new StorageData(Acontext, "UserInfo");
		Sd.SetLng(String.valueOf(Loc.getLongitude()));
		Sd.SetLat(String.valueOf(Loc.getLatitude()));
		new Thread() {
			@Override
			public void run() {
				try {
					Geocoder Gc = new Geocoder(Acontext, Locale.getDefault());
					List<Address> Addresses = Gc.getFromLocation(Loc.getLatitude(), Loc.getLongitude(), 1);
					if (Addresses != null && Addresses.size() > 0) {
						Address Ad = Addresses.get(0);
						Sd.SetCountry(Ad.getCountryName());
						Sd.SetProvince(Ad.getAdminArea());
						Sd.SetCity(Ad.getLocality());
						Sd.SetDistrict(Ad.getSubLocality());
					}
				} catch (IOException Err) {
					// No geocoding service or no network: the place names stay as they were.
					CollectInfo.NoRecord("Geocoder=>" + Err.toString());
				} catch (Exception Err) {
					Ci.Record(Err.toString(), Acontext);
				}
			}
		}.start();
	}

	/**
	 * Distance between (Lng1, Lat1) and (Lng2, Lat2) as text with one decimal and R.string.Kilometer,
	 * or R.string.HisNotPos when a coordinate is unknown (stored and sent as "").
	 */
	public String CalcDistance(String Lng1, String Lat1, String Lng2, String Lat2) {
		String Result = Acontext.getString(R.string.HisNotPos);
		try {
			if (Lng1.trim().equals("") || Lat1.trim().equals("") || Lng2.trim().equals("") || Lat2.trim().equals("")) {
				return Result;
			}
			float[] Meters = new float[1];
			Location.distanceBetween(Double.parseDouble(Lat1), Double.parseDouble(Lng1),
					Double.parseDouble(Lat2), Double.parseDouble(Lng2), Meters);
			Result = String.format(Locale.getDefault(), "%.1f", Meters[0] / 1000) + Acontext.getString(R.string.Kilometer);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		return Result;
	}
}

/*
 * Builds a current-position map location whose coordinates are the newest last-known fix, taken
 * once when the no-argument constructor runs, with id, name and region left null. A copy rebuilt
 * from a parcel takes whatever its parcel holds, through the MapLocation constructor.
 */
package app.timetable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * The device's position: the newest last-known fix of any location provider when location may be
 * read, else without coordinates.
 */
public class CurrentLocation extends MapLocation {

    public CurrentLocation() {
        super(TYPE_CURRENT, null, null, null, lastKnownPosition());
    }

    public CurrentLocation(Parcel parcel) {
        super(parcel);
    }

    private static Stop lastKnownPosition() {
        Context context = EosApplication.getInstance();
        // Without fine-location permission, no provider is asked and the location has no
        // coordinates.
        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Passing true limits the loop to enabled providers.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest fix wins by its timestamp. For example, a fix at 1000 ms followed by one
            // at 1500 ms picks the second. On equal times the earlier provider's fix stays.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // This is null when no enabled provider has a fix yet.
        return best == null ? null : new Stop(best.getLatitude(), best.getLongitude());
    }

    /**
     * Rebuilds through the parcel constructor, so reading follows whatever MapLocation writes.
     */
    public static final Parcelable.Creator<CurrentLocation> CREATOR = new Parcelable.Creator<CurrentLocation>() {
        @Override
        public CurrentLocation createFromParcel(Parcel parcel) {
            return new CurrentLocation(parcel);
        }

        @Override
        public CurrentLocation[] newArray(int size) {
            return new CurrentLocation[size];
        }
    };
}

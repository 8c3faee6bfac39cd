/*
 * Tracks a small location-request state around the system LocationManager. On Android versions
 * below 12 the constructor registers a GPS status listener. requestLocation asks the given
 * provider for a single update and moves to state 2. stop returns to state 0, which removes any
 * registered location updates, and then unregisters the status listener if it was added. Every
 * status and location callback is ignored, so the class only manages registration and does not
 * consume positions.
 */
package app.timetable;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ConcurrentModificationException;

public class GpsLocationTracker implements GpsStatus.Listener, LocationListener
{
    private static final String TAG = "aln";

    private LocationManager locationManager;

    /**
     * True only while the GPS status listener is registered, so stop calls removeGpsStatusListener
     * at most once and never on versions where registration was skipped.
     */
    private boolean started = false;

    /**
     * 0 means idle. States 1 and 2 mean updates are registered with this listener, so leaving
     * either one calls removeUpdates. requestLocation sets 2.
     */
    private int state = 0;

    public GpsLocationTracker(Context context)
    {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // GpsStatus listeners throw on Android 12+ for apps targeting it (targetSdk 34).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            started = locationManager.addGpsStatusListener(this);
    }

    public final void stop()
    {
        // Going to state 0 first drops any pending location request, before the status listener is
        // removed.
        setState(0);

        if (started)
        {
            started = false;
            locationManager.removeGpsStatusListener(this);
        }
    }

    public final int getState()
    {
        return state;
    }

    private void setState(int mode)
    {
        // Setting the same state again does nothing, so a second requestLocation while already in
        // state 2 does not remove the request it just made.
        if (mode == state) return;
        int oldState = state;
        state = mode;

        switch (oldState)
        {
            case 1:
            case 2:
                locationManager.removeUpdates(this);
                break;
        }
        // The state was written before the exit step, so a re-entrant setState during that step is
        // reported here instead of being silently overwritten.
        if (state != mode)
        {
            throw new ConcurrentModificationException("State changed while leaving state.");
        }
    }

    public final boolean requestLocation(String provider)
    {
        try
        {
            // A null Looper delivers the callback on the calling thread's looper. The state moves
            // to 2 only after the request succeeds, so a request that throws leaves the state
            // unchanged.
            locationManager.requestSingleUpdate(provider, this, null);
            setState(2);
            return true;
        }
        catch (Exception e)
        {
            // Any failure is logged and reported as false; the return value of onError is not
            // used.
            onError(e);
            return false;
        }
    }

    public boolean onError(Exception e)
    {
        Logger.error(TAG, e);
        return true;
    }

    @Override
    public void onGpsStatusChanged(int event)
    {
        // Do nothing here
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Nothing to do here...
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Nothing to do here...
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        // Nothing to do here...
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Nothing to do here...
    }
}

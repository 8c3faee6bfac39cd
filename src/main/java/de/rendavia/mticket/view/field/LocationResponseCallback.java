/*
 * Handles the response of the geolocation request started by ViewTypeLocation.handleLocation. It
 * sorts the returned places by distance from the location that was sent. When autoSet is on and
 * the field is editable, it selects the nearest place and shows a notice. In every successful case
 * it stores the sorted list as the owner's autocomplete candidates and pushes a copy into an open
 * location picker fragment.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.location.Location;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import de.rendavia.mticket.common.LocationSorter;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.model.location.Place;

import app.timetable.ErrorResult;
import app.timetable.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LocationResponseCallback implements RequestListener<List<Place>> {
    final ViewTypeLocation owner;
    final boolean autoSet;
    final Location location;

    LocationResponseCallback(final ViewTypeLocation owner,
                             final boolean autoSet,
                             final Location location) {
        this.owner = owner;
        this.autoSet = autoSet;
        this.location = location;
    }

    @Override
    public final void onTaskCancelled() {
        // nothing to do here
    }

    @Override
    public final void onResult(@NonNull final ErrorResult<List<Place>> result) {
        // Only the auto-selecting path resets the owner to idle here. Otherwise the locating
        // status set in handleLocation stays until stopLocating or a later response resets it.
        if (autoSet) {
            owner.setStatus(0);
        }
        // A missing response or any non-200 status leaves earlier candidates and the selection
        // untouched.
        if (result.getResponse() == null || result.getResponse().getStatus().getStatusCode() != 200)
            return;

        final List<Place> autocompleteLocations = result.getData();
        if (autocompleteLocations == null || autocompleteLocations.isEmpty())
            return;

        // After sorting, index 0 is the nearest place, which is the one auto-selected below.
        final List<Place> sortedLocations = LocationSorter.sortByDistance(autocompleteLocations, location);

        if (autoSet && !owner.isReadOnly()) {
            // This replaces any existing selection with exactly one place.
            owner.setLocations(Collections.singletonList(sortedLocations.get(0)));

            final SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The two leading spaces matter: the first is covered by the icon span over 0..1, and
            // the second keeps a gap before the text.
            ssb.append("  ").append(owner.getContext().getString(R.string.tickeos_location_auto_set));
            ssb.setSpan(new ImageSpan(owner.getContext(), R.drawable.tickeos_ic_action_place), 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            owner.showNotice(ssb);
        }

        // The list is stored even without auto-selection. Opening the picker later reuses it, and
        // a non-null value stops startLocating from locating again.
        owner.autocompleteLocations = sortedLocations;
        if (owner.hasConfigKey("autocomplete_url")) {
            final LocationFragment fragment = owner.findFragment("LOCATION");
            if (fragment != null) {
                // The fragment gets its own copy, so it never shares the owner's list.
                fragment.setCandidates(new ArrayList<>(sortedLocations));
                fragment.setLoading(false);
            }
        }
    }
}

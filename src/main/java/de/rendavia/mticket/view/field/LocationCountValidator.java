/*
 * Checks that a location field holds a number of places within the optional "min" and "max" bounds
 * from its owner's attribute content. When a bound is broken, it sets an error message that
 * includes the current count.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.view.validator.FieldValidator;


final class LocationCountValidator extends FieldValidator {
    final ViewTypeLocation owner;

    public LocationCountValidator(@NonNull final ViewTypeLocation owner,
                                  @NonNull final BaseFieldView fieldView) {
        super(fieldView, null);
        this.owner = owner;
    }

    @Override
    public final boolean validate(@NonNull final BaseFieldView field,
                                  final boolean checkRecursive) {
        // A null list counts as zero places, so any "min" of 1 or more fails while nothing is
        // selected.
        final int locationCount = owner.locations == null ? 0 : owner.locations.size();

        final JsonElement minVal = owner.getAttribute().getContent().get("min");
        // An absent key yields no primitive here, so that bound is simply not enforced.
        if (minVal instanceof JsonPrimitive) {
            final int minCount = minVal.getAsInt();
            if (locationCount < minCount) {
                setErrorMessage(owner.getContext().getString(R.string.tickeos_validator_locationcount_min, String.valueOf(locationCount)));
                return false;
            }
        }

        // The minimum is checked first, so only one message is ever set. For example, with min 1,
        // max 3 and four places, the min check passes and the max message reports "4".
        final JsonElement maxVal = owner.getAttribute().getContent().get("max");
        if (maxVal instanceof JsonPrimitive) {
            final int maxCount = maxVal.getAsInt();
            if (locationCount > maxCount) {
                setErrorMessage(owner.getContext().getString(R.string.tickeos_validator_locationcount_max, String.valueOf(locationCount)));
                return false;
            }
        }

        return true;
    }
}

/*
 * Free-floating car-sharing vehicle with plate, fuel, condition ratings, model, transmission, fuel
 * type and unlock options. Primary kind is 1 and secondary kind is 2. String getters turn null
 * into "", while the matching has* methods tell a missing value from an empty one. Transmission
 * and fuel type are turned into localized labels by building a string resource name and looking it
 * up at runtime. Condition numbers map to labels through a fixed table. Equality adds only the
 * vehicle id to the base, and the parcel layout is a fixed sequence after the base fields.
 */
package app.timetable;

import de.rendavia.mticket.common.CollectionUtils;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CarsharingVehicle extends Vehicle
{
    private String licensePlate;
    private String fuelLevel;
    private int vehicleConditionInterior;
    private int vehicleConditionExterior;
    private String vehicleId;
    private String carModel;
    private String transmission;
    private String fuelType;
    /**
     * Unlock option strings, exposed to callers only through a copy.
     */
    private List<String> unlock;

    @Override
    public final int getPrimaryKind()
    {
        return 1;
    }

    @Override
    public final int getSecondaryKind()
    {
        return 2;
    }

    private static List<String> CAR2GO_NAMES = ListUtils.asList(new String[]{"car2go"});
    private static List<String> DRIVENOW_NAMES = ListUtils.asList(new String[]{"drivenow"});

    @Override
    public final List<String> getProviderNames()
    {
        // Provider code 2 selects the second name list. Every other code, including unknown ones,
        // falls back to the first list.
        switch (getProviderCode())
        {
            case 2:
                return DRIVENOW_NAMES;

            default:
                return CAR2GO_NAMES;
        }
    }

    @Override
    public final boolean isPresent()
    {
        return true;
    }

    /**
     * The has* checks test the raw field, because the getters below hide null behind "".
     */
    public final boolean hasLicensePlate()
    {
        return this.licensePlate != null;
    }

    public final String getLicensePlate()
    {
        return this.licensePlate == null ? "" : this.licensePlate;
    }

    public final boolean hasFuelLevel()
    {
        return this.fuelLevel != null;
    }

    public final String getFuelLevel()
    {
        return this.fuelLevel == null ? "" : this.fuelLevel;
    }

    public final boolean hasCarModel()
    {
        return this.carModel != null;
    }

    public final String getCarModel()
    {
        return this.carModel == null ? "" : this.carModel;
    }

    public final boolean hasTransmission()
    {
        return this.transmission != null;
    }

    public final String getTransmissionLabel(final Context context)
    {
        // Builds a resource name from the raw value: "AUTOMATIC" gives
        // "km_carsharing_transmission_automatic". A null value leaves only the prefix, which
        // normally resolves to "".
        return resolveStringResource(context, "km_carsharing_transmission_" + (this.transmission == null ? "" : this.transmission));
    }

    public final boolean hasFuelType()
    {
        return this.fuelType != null;
    }

    public final String getFuelTypeLabel(final Context context)
    {
        return resolveStringResource(context, "km_carsharing_fueltype_" + (this.fuelType == null ? "" : this.fuelType));
    }

    /**
     * Looks up a string resource by name in the package reported by LocaleHelper. It returns ""
     * when no such resource exists, because getIdentifier answers 0 for unknown names.
     */
    private static String resolveStringResource(final Context context, final String resourceName)
    {
        final Resources resources = context.getResources();
        final String packageName = LocaleHelper.getPackageName(context);
        // A fixed German locale makes the lower-casing of the name independent of the device's
        // current locale.
        final int resourceId = resources.getIdentifier(resourceName.toLowerCase(Locale.GERMAN), "string", packageName);

        return resourceId == 0 ? "" : context.getString(resourceId);
    }

    public final boolean hasVehicleConditionExterior()
    {
        // 0 means no rating was given. Any other value counts as present, even one with no label
        // in the table.
        return this.vehicleConditionExterior != 0;
    }

    public final int getVehicleConditionExterior()
    {
        return this.vehicleConditionExterior;
    }

    public final boolean hasVehicleConditionInterior()
    {
        return this.vehicleConditionInterior != 0;
    }

    public final int getVehicleConditionInterior()
    {
        return this.vehicleConditionInterior;
    }

    public final String getVehicleId()
    {
        return this.vehicleId;
    }

    public final List<String> getUnlockOptions()
    {
        // Returns a copy, so changes by the caller never reach the stored list.
        return CollectionUtils.copyOf(this.unlock);
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == this)
            return true;
        if (!super.equals(other))
            return false;
        final CarsharingVehicle rhs = (CarsharingVehicle) other;
        // Plate, fuel and condition fields play no part in equality; only the vehicle id is added
        // to the base check.
        if (!Objects.equals(this.vehicleId, rhs.vehicleId))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (this.vehicleId == null ? 0 : this.vehicleId.hashCode());
        return result;
    }

    /**
     * Index 0 is the "no label" slot and indexes 1 to 6 hold condition labels, giving the array a
     * length of 7.
     */
    private static final int[] CONDITION_LABEL_IDS = {
        0,
        R.string.km_carsharing_vehiclecondition_1, R.string.km_carsharing_vehiclecondition_2, R.string.km_carsharing_vehiclecondition_3,
        R.string.km_carsharing_vehiclecondition_4, R.string.km_carsharing_vehiclecondition_5, R.string.km_carsharing_vehiclecondition_6
    };

    public static String getConditionLabel(final Resources resources, int condition)
    {
        // Out-of-range values are clamped to slot 0. For example, condition 3 gives the third
        // label, while -1 or 7 both give "".
        if (condition < 0 || condition >= CONDITION_LABEL_IDS.length)
            condition = 0;
        final int labelId = CONDITION_LABEL_IDS[condition];
        return labelId == 0 ? "" : resources.getString(labelId);
    }

    public static final Parcelable.Creator<CarsharingVehicle> CREATOR = new CarsharingVehicleCreator();

    public CarsharingVehicle()
    {

    }

    public CarsharingVehicle(final Parcel parcel)
    {
        super(parcel);
        // Read order must match writeToParcel exactly: plate, fuel level, interior and exterior
        // condition, id, model, transmission, fuel type, unlock list.
        this.licensePlate = parcel.readString();
        this.fuelLevel = parcel.readString();
        this.vehicleConditionInterior = parcel.readInt();
        this.vehicleConditionExterior = parcel.readInt();
        this.vehicleId = parcel.readString();
        this.carModel = parcel.readString();
        this.transmission = parcel.readString();
        this.fuelType = parcel.readString();
        // createStringArrayList returns null when a null list was written, so unlock can be null
        // after unparcelling.
        this.unlock = parcel.createStringArrayList();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.licensePlate);
        dest.writeString(this.fuelLevel);
        dest.writeInt(this.vehicleConditionInterior);
        dest.writeInt(this.vehicleConditionExterior);
        dest.writeString(this.vehicleId);
        dest.writeString(this.carModel);
        dest.writeString(this.transmission);
        dest.writeString(this.fuelType);
        dest.writeStringList(this.unlock);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}

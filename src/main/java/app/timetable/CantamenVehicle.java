/*
 * Describes one shared vehicle from a single fixed provider, adding a vehicle id and four
 * descriptive strings to the Vehicle base. Both kind codes are 5, and isPresent is always true, so
 * it never acts as a null placeholder. Identity is the base equality plus the vehicleId; the other
 * strings only travel through the parcel. Parcel reads and writes must keep the same field order,
 * with the base fields first.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class CantamenVehicle extends Vehicle
{
    /**
     * Only field used by equals and hashCode; model, plate, category and fuel type are ignored
     * there.
     */
    private String vehicleId;
    private String carModel;
    private String licensePlate;
    private String carCategory;
    private String fuelType;

    @Override
    public final int getPrimaryKind()
    {
        return 5;
    }

    @Override
    public final int getSecondaryKind()
    {
        return 5;
    }

    /**
     * The same list instance is returned on every call, so all callers share it.
     */
    private static List<String> PROVIDER_NAMES = ListUtils.asList(new String[]{"cantamen"});

    @Override
    public final List<String> getProviderNames()
    {
        return PROVIDER_NAMES;
    }

    @Override
    public final boolean isPresent()
    {
        return true;
    }

    public final String getCarModel()
    {
        return this.carModel;
    }

    public final String getLicensePlate()
    {
        return this.licensePlate;
    }

    public final String getCarCategory()
    {
        return this.carCategory;
    }

    public final String getFuelType()
    {
        return this.fuelType;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == this)
            return true;
        if (!super.equals(other))
            return false;
        CantamenVehicle rhs = (CantamenVehicle) other;
        // Objects.equals treats two null ids as equal, so two vehicles without ids match if the
        // base comparison already did.
        if (!Objects.equals(this.vehicleId, rhs.vehicleId))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // A null id adds 0, so a vehicle without an id hashes to 31 times the base hash.
        result = prime * result + (this.vehicleId == null ? 0 : this.vehicleId.hashCode());
        return result;
    }

    public static final Parcelable.Creator<CantamenVehicle> CREATOR = new CantamenVehicleCreator();

    public CantamenVehicle(final Parcel parcel)
    {
        super(parcel);
        // Reads must follow writeToParcel's order exactly (id, model, plate, category, fuel type).
        // Reordering either side would shift each string into the wrong field.
        this.vehicleId = parcel.readString();
        this.carModel = parcel.readString();
        this.licensePlate = parcel.readString();
        this.carCategory = parcel.readString();
        this.fuelType = parcel.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.vehicleId);
        dest.writeString(this.carModel);
        dest.writeString(this.licensePlate);
        dest.writeString(this.carCategory);
        dest.writeString(this.fuelType);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}

/*
 * Describes a vehicle of a transport offer by a server type code and a provider code, which it
 * writes to a parcel and reads back in that order. fromType maps a type code to a subclass.
 * NULL_VEHICLE is the shared object for "no vehicle". Equality and the hash use both codes.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

/**
 * A vehicle of a transport offer; the server's "type" selects the kind (see fromType).
 */
public abstract class Vehicle implements Parcelable {

    /**
     * Stands for "no vehicle": not present, no provider.
     */
    public static final Vehicle NULL_VEHICLE = new NullVehicle();

    /**
     * Reports kind 0 for both kinds, no provider names and not present; its codes keep their
     * defaults.
     */
    private static final class NullVehicle extends Vehicle {

        @Override
        public int getPrimaryKind() {
            return 0;
        }

        @Override
        public int getSecondaryKind() {
            return 0;
        }

        @Override
        public List<String> getProviderNames() {
            return Collections.emptyList();
        }

        @Override
        public boolean isPresent() {
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    private int type;
    /**
     * -1 is the provider code of any vehicle not read from a parcel.
     */
    private int providerCode = -1;

    public abstract int getPrimaryKind();

    public abstract int getSecondaryKind();

    public abstract List<String> getProviderNames();

    public abstract boolean isPresent();

    public final int getProviderCode() {
        return providerCode;
    }

    /**
     * The class of a server type code: 1 taxi, 2 carsharing, 3 Cantamen, 4 Europcar; null for any
     * other code.
     */
    public static Class<? extends Vehicle> fromType(int type) {
        switch (type) {
            case 1:
                return TaxiVehicle.class;
            case 2:
                return CarsharingVehicle.class;
            case 3:
                return CantamenVehicle.class;
            case 4:
                return EuropcarVehicle.class;
            default:
                return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        // Only objects of the exact same class can be equal, so two subclasses with equal codes
        // still differ.
        if (other == null || other.getClass() != getClass())
            return false;
        Vehicle rhs = (Vehicle) other;
        return type == rhs.type && providerCode == rhs.providerCode;
    }

    @Override
    public int hashCode() {
        // Example: type 2 with provider 5 gives 31*2+5 = 67; type 0 with the default provider -1
        // gives -1.
        return 31 * type + providerCode;
    }

    public Vehicle() {
    }

    public Vehicle(Parcel parcel) {
        // Reads in the order writeToParcel writes: type first, then provider code.
        type = parcel.readInt();
        providerCode = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(providerCode);
    }
}

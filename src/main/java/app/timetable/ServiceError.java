/*
 * Error reported by a service call, holding a public message and a technical message; only the
 * public one has a getter. NONE is a shared null object whose isPresent answers false, while real
 * instances answer true. Both messages are parcelled in a fixed order.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceError implements Parcelable, Presentable
{
    public static final ServiceError NONE = new NullServiceError();

    private String publicMessage;
    private String technicalMessage;

    public final String getPublicMessage()
    {
        return this.publicMessage;
    }

    public static final Parcelable.Creator<ServiceError> CREATOR = new ServiceErrorCreator();

    public ServiceError()
    {

    }

    ServiceError(final Parcel parcel)
    {
        // Order must match writeToParcel: the public message first, then the technical one.
        this.publicMessage = parcel.readString();
        this.technicalMessage = parcel.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(this.publicMessage);
        dest.writeString(this.technicalMessage);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean isPresent()
    {
        return true;
    }
}

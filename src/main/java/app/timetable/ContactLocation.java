/*
 * A location taken from a device contact, with TYPE_CONTACT and no server id, which also keeps the
 * contact's URI. The URI is parcelled after the MapLocation fields and read back in that same
 * order.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address of one of the device's contacts; never sent by the server.
 */
public class ContactLocation extends MapLocation {

    private String contactUri;

    public ContactLocation(String contactUri, String name, String region, Stop geoPosition) {
        super(TYPE_CONTACT, null, name, region, geoPosition);
        this.contactUri = contactUri;
    }

    public ContactLocation(Parcel parcel) {
        super(parcel);
        // Must come after super(parcel) so the read order matches writeToParcel: base fields
        // first, then the URI.
        contactUri = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(contactUri);
    }

    public final String getContactUri() {
        return contactUri;
    }

    public static final Parcelable.Creator<ContactLocation> CREATOR = new Parcelable.Creator<ContactLocation>() {
        @Override
        public ContactLocation createFromParcel(Parcel parcel) {
            return new ContactLocation(parcel);
        }

        @Override
        public ContactLocation[] newArray(int size) {
            return new ContactLocation[size];
        }
    };
}

package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One error of a backend answer: the field it belongs to ("group/name" or a name; none for errors
 * of the whole request), its code and its message.
 */
public class ErrorDetail implements Parcelable {
    private String field;
    private String code;
    private String message;
    /** False for errors the backend reports for the app's use only. */
    private Boolean displayable;

    public ErrorDetail() {
    }

    public ErrorDetail(String field, String code, String message) {
        this.field = field;
        this.code = code;
        this.message = message;
    }

    public String getField() {
        return field;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }

    public boolean isDisplayable() {
        return displayable == null || displayable;
    }

    @Override
    public String toString() {
        return "ErrorDetail{" + field + ", " + code + ", " + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(field);
        dest.writeString(code);
        dest.writeString(message);
        dest.writeValue(displayable);
    }

    public static final Creator<ErrorDetail> CREATOR = new Creator<ErrorDetail>() {
        @Override
        public ErrorDetail createFromParcel(Parcel in) {
            ErrorDetail detail = new ErrorDetail(in.readString(), in.readString(), in.readString());
            detail.displayable = (Boolean) in.readValue(Boolean.class.getClassLoader());
            return detail;
        }

        @Override
        public ErrorDetail[] newArray(int size) {
            return new ErrorDetail[size];
        }
    };
}

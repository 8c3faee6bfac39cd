/*
 * An entry is either made fresh, with id 0, the current time and a level derived from the outcome,
 * or restored from a database row or a parcel with every field given. Arguments and result are
 * kept as Gson trees, written out as JSON text for parcels and storage and parsed back on reading.
 * The id becomes the row id once EventRecorder stores the entry.
 */
package de.rendavia.mticket.log.invocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Date;

/**
 * One recorded call of a library API method (the debug invocation log): when, which method, its
 * arguments, its result and the exception it threw, if any. type tells the kind of call; level is
 * 2 for a call that threw, 1 for one that answered false, else 0.
 */
public class EventEntry implements Parcelable {
    public static final Creator<EventEntry> CREATOR = new Creator<EventEntry>() {
        @Override
        public EventEntry createFromParcel(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them, so changing one side
            // needs the same change on the other.
            long id = in.readLong();
            long time = in.readLong();
            int type = in.readInt();
            int level = in.readInt();
            String method = in.readString();
            String args = in.readString();
            String result = in.readString();
            // A null string means absent arguments or result; the exception text is the eighth and
            // last field.
            return new EventEntry(id, time, type, level, method,
                    args != null ? JsonParser.parseString(args).getAsJsonObject() : null,
                    result != null ? JsonParser.parseString(result) : null, in.readString());
        }

        @Override
        public EventEntry[] newArray(int size) {
            return new EventEntry[size];
        }
    };

    /**
     * Not final: it is 0 until the entry is inserted and setId gives it the row id.
     */
    private long id;
    private final long time;
    private final int type;
    private final int level;
    private final String method;
    private final JsonObject arguments;
    private final JsonElement result;
    private final String exception;

    public EventEntry(int type, String method, Throwable exception, JsonObject arguments, JsonElement result) {
        // The exception is kept only as its toString text, and its presence alone sets level 2.
        this(0, System.currentTimeMillis(), type, levelOf(exception != null, result), method, arguments, result,
                exception != null ? exception.toString() : null);
    }

    EventEntry(long id, long time, int type, int level, String method, JsonObject arguments, JsonElement result, String exception) {
        this.id = id;
        this.time = time;
        this.type = type;
        this.level = level;
        this.method = method;
        this.arguments = arguments;
        this.result = result;
        this.exception = exception;
    }

    private static int levelOf(boolean threw, JsonElement result) {
        if (threw) {
            return 2;
        }
        // A result object is judged by its "value" member, anything else by itself: {"value":
        // false} or false gives 1, {"value": true}, "ok" or a JSON null gives 0.
        JsonElement value = result != null && result.isJsonObject() ? result.getAsJsonObject().get("value") : result;
        boolean refused = value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                && !value.getAsBoolean();
        return refused ? 1 : 0;
    }

    long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public String getMethod() {
        return method;
    }

    JsonObject getArgumentsJson() {
        return arguments;
    }

    String getException() {
        return exception;
    }

    /** The arguments as JSON text indented by the given number of spaces per level. */
    public String getArguments(int indent) {
        if (arguments == null) {
            return "";
        }
        String json = new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(arguments);
        // Gson pretty printing indents by two spaces per level, so every pair of spaces is
        // replaced, e.g. indent 4 turns a second-level line's 4 spaces into 8 and indent 0 removes
        // indentation.
        return indent == 2 ? json : json.replace("  ", new String(new char[indent]).replace('\0', ' '));
    }

    public String getResult() {
        // A thrown exception's text takes precedence over any result.
        if (exception != null) {
            return exception;
        }
        return result != null ? result.toString() : "";
    }

    JsonElement getResultJson() {
        return result;
    }

    /** The whole entry as readable text, e.g. for mailing it. */
    public void appendTo(StringBuilder sb) {
        // A missing result is printed as two quote characters, while getResult returns an empty
        // string.
        sb.append("Time: ").append(new Date(time)).append('\n')
                .append("Method: ").append(method).append('\n')
                .append("Arguments: ").append(getArguments(2)).append('\n')
                .append("Result: ").append(result != null ? result.toString() : new JsonPrimitive("").toString()).append('\n');
        if (exception != null) {
            sb.append("Exception: ").append(exception).append('\n');
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeInt(level);
        dest.writeString(method);
        // Null is written rather than empty text, so createFromParcel can tell absent arguments
        // apart.
        dest.writeString(arguments != null ? arguments.toString() : null);
        dest.writeString(result != null ? result.toString() : null);
        dest.writeString(exception);
    }
}

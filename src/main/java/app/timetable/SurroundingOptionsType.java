/*
 * Gson TypeToken that carries ArrayMap<String,Boolean>, so the stored surrounding options are read
 * into that map type.
 */
package app.timetable;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;

final class SurroundingOptionsType extends TypeToken<ArrayMap<String,Boolean>>
{
    private AppSettings settings;

    SurroundingOptionsType(AppSettings appsettings) {
        this.settings = appsettings;
    }
}

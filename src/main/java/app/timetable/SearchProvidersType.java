/*
 * Gson TypeToken that carries the generic type List<String> for reading the stored search provider
 * list.
 */
package app.timetable;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class SearchProvidersType extends TypeToken<List<String>>
{
    private AppSettings settings;

    SearchProvidersType(AppSettings appsettings) {
        this.settings = appsettings;
    }
}

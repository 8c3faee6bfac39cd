/*
 * Builds a FormAdapter from a backend field description of five fields, each with one validator.
 * The first test sets values, validates, and checks the error message of each field. The second
 * writes the form to JSON grouped by field group, reads JSON into a fresh form, and maps backend
 * error details onto fields. Each test builds its own form through form(), so field values never
 * carry over between tests.
 */
package de.rendavia.mticket.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.timetable.R;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormValidationTest {
    /**
     * The five fields are: email (required, exactly one @ with text on both sides), password (at
     * least 6 characters), repeat (must equal password), age (at least 18) and start (at most 30
     * days ahead). Only start is in group "fields"; the rest are in "customer".
     */
    private static final String FIELDS = "["
            + "{\"name\":\"email\",\"group\":\"customer\",\"label\":\"E-Mail\",\"type\":\"customer\",\"content\":{\"type\":\"text\",\"required\":true,"
            + "\"validators\":[{\"type\":\"regexp\",\"pattern\":\"^[^@]+@[^@]+$\",\"message\":\"bad mail\"}]}},"
            + "{\"name\":\"password\",\"group\":\"customer\",\"label\":\"Password\",\"type\":\"customer\",\"content\":{\"type\":\"password\","
            + "\"validators\":[{\"type\":\"min_length\",\"min_length\":6,\"message\":\"too short\"}]}},"
            + "{\"name\":\"repeat\",\"group\":\"customer\",\"label\":\"Repeat\",\"type\":\"customer\",\"content\":{\"type\":\"password\","
            + "\"validators\":[{\"type\":\"equal_to_field\",\"field\":\"password\",\"message\":\"differs\"}]}},"
            + "{\"name\":\"age\",\"group\":\"customer\",\"label\":\"Age\",\"type\":\"customer\",\"content\":{\"type\":\"number\","
            + "\"validators\":[{\"type\":\"min\",\"min\":18,\"message\":\"too young\"}]}},"
            + "{\"name\":\"start\",\"group\":\"fields\",\"label\":\"Start\",\"type\":\"customer\",\"content\":{\"type\":\"text\","
            + "\"validators\":[{\"type\":\"max_relative_date\",\"max_relative\":30,\"message\":\"too late\"}]}}]";

    /**
     * The form's views are built against this context, so it carries the app theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private FormAdapter form() {
        CustomerCredit credit = new Gson().fromJson("{\"label\":\"Personal\",\"items\":" + FIELDS + "}", CustomerCredit.class);
        return new FormAdapter(context, Collections.singletonList(new Block(context, credit, null, false)));
    }

    private static void set(FormAdapter form, String group, String name, String value) {
        // A FormField with only group and name serves as the lookup key for the field.
        form.findField(new FormField(null, group, name)).getViewType().setValue(value);
    }

    private static String error(FormAdapter form, String group, String name) {
        return form.findField(new FormField(null, group, name)).getViewType().getErrorMessage();
    }

    /**
     * A yyyy-MM-dd date string the given number of days after today, by the device clock.
     */
    private static String inDays(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.getTime());
    }

    @Test
    public void theBackendsValidatorsAndTheRequiredFlagDecideWhetherTheFormHasErrors() {
        FormAdapter form = form();
        // validate returns true while any field has an error; here the required email is empty.
        assertTrue(form.validate(true));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.field_required), error(form, "customer", "email"));
        // Age is empty and not required, so its min validator gives no error.
        assertNull(error(form, "customer", "age"));

        set(form, "customer", "email", "anna@example");
        set(form, "customer", "password", "secret1");
        set(form, "customer", "repeat", "secret2");
        set(form, "customer", "age", "17");
        set(form, "fields", "start", inDays(31));
        // Trace: "anna@example" matches the pattern and "secret1" has 7 characters. But repeat
        // differs, 17 is below 18, and 31 days exceeds 30.
        assertTrue(form.validate(true));
        assertNull(error(form, "customer", "email"));
        assertEquals("differs", error(form, "customer", "repeat"));
        assertEquals("too young", error(form, "customer", "age"));
        assertEquals("too late", error(form, "fields", "start"));

        set(form, "customer", "email", "no-at-sign");
        set(form, "customer", "repeat", "secret1");
        set(form, "customer", "age", "18");
        set(form, "fields", "start", inDays(30));
        // Now 18 and 30 days pass, which shows both bounds are inclusive. The email without @
        // fails its pattern.
        assertTrue(form.validate(true));
        assertEquals("bad mail", error(form, "customer", "email"));

        set(form, "customer", "email", "anna@example");
        // With all values valid, validate returns false and the earlier error on repeat is
        // cleared.
        assertFalse(form.validate(true));
        assertNull(error(form, "customer", "repeat"));
    }

    @Test
    public void theFormWritesItsValuesPerGroupAndReadsThemBackAndShowsTheBackendsErrorsAtTheirFields() {
        FormAdapter form = form();
        set(form, "customer", "email", "anna@example");
        set(form, "fields", "start", "2030-01-02");
        JsonObject json = new JsonObject();
        // Values go into one nested object per group; the unset age is written as JSON null.
        form.writeJson(json, false, false);
        assertEquals("anna@example", json.getAsJsonObject("customer").get("email").getAsString());
        assertEquals("2030-01-02", json.getAsJsonObject("fields").get("start").getAsString());
        assertTrue(json.getAsJsonObject("customer").get("age").isJsonNull());

        FormAdapter other = form();
        other.readJson(JsonParser.parseString("{\"customer\":{\"email\":\"ben@example\",\"age\":30}}").getAsJsonObject());
        assertEquals("ben@example", other.findField(new FormField(null, "customer", "email")).getViewType().getValue());
        // The number 30 from the JSON comes back as the string "30".
        assertEquals("30", other.findField(new FormField(null, "customer", "age")).getViewType().getValue());

        // An error may name its field with the group, as "customer/age", or by the bare field
        // name, as "email"; both reach their field.
        other.showErrors(new Gson().fromJson("[{\"field\":\"customer/age\",\"message\":\"not allowed\"},{\"field\":\"email\",\"message\":\"taken\"}]",
                new com.google.gson.reflect.TypeToken<java.util.List<de.rendavia.mticket.model.error.ErrorDetail>>() { }.getType()));
        assertEquals("not allowed", error(other, "customer", "age"));
        assertEquals("taken", error(other, "customer", "email"));
        assertTrue(other.getFirstInvalidField() != null);
    }
}

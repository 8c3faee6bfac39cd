/*
 * Builds the Validator list for a form field view from a JSON array of rule objects. Each rule has
 * a "type", a "message" and keys that depend on the type. The type chooses the validator class and
 * the keys it reads: pattern and field, min_length or max_length, min or max as integers or as
 * date strings, min_relative or max_relative day counts, or field. Entries whose type is missing
 * or JSON null are skipped. An unknown type, or a date that cannot be parsed, throws
 * JsonParseException and abandons the whole list. The validators keep the order of their entries
 * in the array.
 */
package de.rendavia.mticket.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.view.validator.DateFormats;
import de.rendavia.mticket.view.validator.DateValidator;
import de.rendavia.mticket.view.validator.EqualToFieldValidator;
import de.rendavia.mticket.view.validator.MaxLengthValidator;
import de.rendavia.mticket.view.validator.MaxValidator;
import de.rendavia.mticket.view.validator.MinLengthValidator;
import de.rendavia.mticket.view.validator.MinValidator;
import de.rendavia.mticket.view.validator.RegexpValidator;
import de.rendavia.mticket.view.validator.RelativeDateValidator;
import de.rendavia.mticket.view.validator.RequiredForOthersValidator;
import de.rendavia.mticket.view.validator.RequiredIfValidator;
import de.rendavia.mticket.view.validator.RequiredValidator;
import de.rendavia.mticket.view.validator.Validator;
import de.rendavia.mticket.view.field.BaseFieldView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public final class ValidatorFactory {

    /**
     * Every element must be a JsonObject, because Gson's getAsJsonObject throws
     * IllegalStateException for any other element.
     */
    public static List<Validator> createValidators(BaseFieldView fromView, JsonArray jsonArray) {
        // The capacity is the array size, but the list is shorter when entries are skipped.
        List<Validator> validators = new ArrayList<Validator>(jsonArray.size());
        for (JsonElement element : jsonArray) {

            final JsonObject jsonObject = element.getAsJsonObject();

            Validator validator = null;
            try {
                // isNullOrJsonNull covers both a missing "type" key and an explicit null value.
                final String type = GsonProvider.isNullOrJsonNull(jsonObject.get("type")) ? null : jsonObject.get("type").getAsString();

                if (type == null) {
                    continue;
                }

                // the message is read for every type, also before an unknown type is rejected
                final String message = jsonObject.get("message").getAsString();

                if ("required".equals(type)) {
                    validator = new RequiredValidator(fromView, message);
                }
                else if ("required_for_others".equals(type)) {
                    validator = new RequiredForOthersValidator(fromView, message);
                }
                else if ("required_if".equals(type)) {

                    // An invalid regular expression makes Pattern.compile throw
                    // PatternSyntaxException, which is not caught here and reaches the caller.
                    final String pattern = jsonObject.get("pattern").getAsString();

                    final String relatedCode = jsonObject.get("field").getAsString();

                    validator = new RequiredIfValidator(fromView, message, Pattern.compile(pattern), relatedCode);
                } else if ("regexp".equals(type)) {
                    final String pattern = jsonObject.get("pattern").getAsString();

                    validator = new RegexpValidator(fromView, message, Pattern.compile(pattern));
                } else if ("min_length".equals(type)) {

                    // getAsInt on a value that is not numeric throws, and that error is not caught
                    // either.
                    final int minLength = jsonObject.get("min_length").getAsInt();
                    validator = new MinLengthValidator(fromView, message, minLength);
                } else if ("max_length".equals(type)) {

                    final int maxLength = jsonObject.get("max_length").getAsInt();
                    validator = new MaxLengthValidator(fromView, message, maxLength);
                } else if ("min".equals(type)) {
                    int minNumberValue = jsonObject.get("min").getAsInt();
                    validator = new MinValidator(fromView, message, minNumberValue);
                } else if ("max".equals(type)) {
                    int maxNumberValue = jsonObject.get("max").getAsInt();
                    validator = new MaxValidator(fromView, message, maxNumberValue);
                } else if ("min_date".equals(type)) {
                    // The date rules reuse the "min" and "max" keys, but read them as strings
                    // parsed with DateFormats.dateFormat instead of integers.
                    String minDate = jsonObject.get("min").getAsString();
                    Date dateMin = DateFormats.dateFormat.parse(minDate);
                    // The type string is passed on, because it is the only argument that differs
                    // between the min_date and max_date validators.
                    validator = new DateValidator(fromView, type, message, dateMin);
                } else if ("max_date".equals(type)) {
                    String maxDate = jsonObject.get("max").getAsString();
                    Date dateMax = DateFormats.dateFormat.parse(maxDate);
                    validator = new DateValidator(fromView, type, message, dateMax);
                } else if ("min_relative_date".equals(type)) {
                    // Relative limits are whole day counts, read from min_relative or
                    // max_relative.
                    int minDays = jsonObject.get("min_relative").getAsInt();
                    validator = new RelativeDateValidator(fromView, type, message, minDays);
                } else if ("max_relative_date".equals(type)) {
                    int maxDays = jsonObject.get("max_relative").getAsInt();
                    validator = new RelativeDateValidator(fromView, type, message, maxDays);
                } else if ("equal_to_field".equals(type)) {
                    final String field = jsonObject.get("field").getAsString();
                    validator = new EqualToFieldValidator(fromView, message, field);
                } else {
                    // An unknown type fails the whole call, not just this entry.
                    throw new JsonParseException("unknown Validator type: " + type);
                }
            } catch (ParseException ex) {
                // ParseException can come only from the two date branches. It is wrapped so that
                // callers see only JsonParseException.
                throw new JsonParseException(ex);
            }
            // validator is not null here, because every branch assigns it, continues or throws.
            validators.add(validator);
        }
        return validators;
    }
}

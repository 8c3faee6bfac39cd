/*
 * Reads one address-book contact through the contacts content provider and flattens its address,
 * company, phones, email, name and birthday into a map keyed by form field names such as "street",
 * "phone" or "birthday". loadContactInfo runs one queryData call per data kind and closes each
 * cursor in a finally block. It ends by storing the contact URI under CONTACT_URI_KEY. The static
 * helpers take that map and push parts of it into form views found through a FieldHandler, so
 * loadContactInfo must produce the map before applyPhoto or fillPhoneFromMobile is called.
 */
package de.rendavia.mticket;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.PhotoFieldView;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * By {@link #loadContactInfo} makes sources from a contact in the lookup form of Android adressbook.
 */
public class ContactDataLoader {

  /**
   * Map key under which loadContactInfo stores the contact URI string; applyPhoto reads it back to
   * load the photo, and the class-name prefix keeps it apart from the plain field keys.
   */
  public static final String CONTACT_URI_KEY = ContactDataLoader.class.getName() + ".URI";

  /**
   * Form fields looked up by fillPhoneFromMobile to check which phone inputs the current form
   * actually has.
   */
  private static final FormField PHONE_FIELD = new FormField(null, "customer", "phone");
  private static final FormField MOBILE_PHONE_FIELD = new FormField(null, "customer", "mobile_phone");
  /**
   * Last path segment of the contact URI; queryData binds it as the contact id.
   */
  private final String contactId;
  private final String contactUri;
  /**
   * Set only when a first postal row exists, to whether a second postal row follows it; a false
   * value makes loadContactInfo also read the company name.
   */
  private boolean hasPostalRow = false;
  private final ContentResolver contentResolver;

  public ContactDataLoader(final Uri contactUri, final Context context) {
    super();
    contentResolver = context.getContentResolver();
    // For a URI ending in ".../contacts/42", the id becomes "42".
    contactId = contactUri.getLastPathSegment();
    this.contactUri = contactUri.toString();
  }


  public final HashMap<String, String> loadContactInfo() {
    final HashMap<String, String> data = new HashMap<String, String>();

    // street, street_number, postcode, city, country
    Cursor cursor = null;
    try {
      // The third argument is passed as the sort order, not as a selection, so no postal row is
      // dropped; the expression only ranks rows by whether their type differs from home, and only
      // the first row is read.
      cursor = queryData(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
          new String[]{ContactsContract.CommonDataKinds.StructuredPostal.CITY,
              ContactsContract.CommonDataKinds.StructuredPostal.STREET,
              ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
              ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY},
          ContactsContract.CommonDataKinds.StructuredPostal.TYPE
              + " != "
              + ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
      if (cursor != null && cursor.moveToFirst()) {
        // The street column may hold the house number too; it is split off below, and without a
        // recognisable number the whole text stays in "street" with an empty "street_number".
        String street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
        String number = "";
        if (street != null) {
          street = street.trim();
          // split street by number
          int end = street.lastIndexOf(' ');
          if (end >= 0) {
            String part01 = street.substring(0, end).trim();
            String part02 = street.substring(end + 1, street.length());
            // number is digits with an optional letter
            if (part02.matches("[0-9]+[a-zA-Z]?")) {
              street = part01;
              number = part02;
            } else if (part02.matches("[a-zA-Z]")) {
              int end2 = part01.lastIndexOf(' ');
              if (end2 >= 0) {
                String part01b = part01.substring(0, end2).trim();
                // Cut from street, not part01, so the result still holds the space and letter; the
                // indices line up because part01 starts at the same position as the already
                // trimmed street. Tracing "Hauptstr 12 a" gives end2 = 8 and part02b "12 a".
                String part02b = street.substring(end2 + 1, street.length());
                if (part02b.matches("[0-9]+\\s+[a-zA-Z]")) {
                  // number followed by a separate letter
                  street = part01b;
                  number = part02b;
                }
              }
            }
          }
          data.put("street", street);
          data.put("street_number", number);
        }
        final String postcode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        if (postcode != null) {
          data.put("postal_code", postcode);
        }

        final String city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
        if (city != null) {
          data.put("city", city);
        }

        final String country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        if (country != null) {
          data.put("country", country);
        }

        // True only when the contact has more than one postal row.
        hasPostalRow = cursor.moveToNext();
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (!hasPostalRow) {
      Cursor company = null;
      try {
        company = queryData(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
            new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY}, null);
        if (company != null && company.moveToFirst()) {
          final String name = company.getString(company.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
          if (name != null) {
            data.put("company", name);
          }
        }
      } finally {
        if (company != null) {
          company.close();
        }
      }
    }

    loadPhones(data);

    // mail
    Cursor emailCursor = null;
    try {
      // Again a sort expression rather than a filter; the first email row is stored under both
      // "email" and "email2", which fills two form fields with the same address.
      emailCursor = queryData(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
          new String[]{ContactsContract.CommonDataKinds.Email.DATA},
          ContactsContract.CommonDataKinds.Email.TYPE
              + " != "
              + ContactsContract.CommonDataKinds.Email.TYPE_HOME);
      if (emailCursor != null && emailCursor.moveToFirst()) {
        final String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        if (email != null) {
          data.put("email", email);
          data.put("email2", email);
        }
      }
    } finally {
      if (emailCursor != null) {
        emailCursor.close();
      }
    }

    // name
    Cursor name = null;
    try {
      name = queryData(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
          new String[]{ContactsContract.CommonDataKinds.StructuredName.PREFIX,
              ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
              ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME},
          null);
      if (name != null && name.moveToFirst()) {
        final String prefix = name.getString(name.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
        if (prefix != null) {
          data.put("title", prefix);
        }
        final String firstname = name.getString(name.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        if (firstname != null) {
          data.put("first_name", firstname);
        }
        final String lastname = name.getString(name.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
        if (lastname != null) {
          data.put("last_name", lastname);
        }
      }
    } finally {
      if (name != null) {
        name.close();
      }
    }

    // birthday
    Cursor birthday = null;
    try {
      // Sorts by the type expression instead of filtering, so the first row may be another event;
      // the type check that follows skips it unless it is the birthday.
      birthday = queryData(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
          new String[]{ContactsContract.CommonDataKinds.Event.START_DATE,
              ContactsContract.CommonDataKinds.Event.TYPE},
          ContactsContract.CommonDataKinds.Event.TYPE
              + " != "
              + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
      if (birthday != null && birthday.moveToFirst()
          && birthday.getInt(birthday.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE))
          == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
        String date = birthday.getString(birthday.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
        if (date != null) {
          date = formatBirthday(date);
          data.put("birthday", date);
        }
      }
    } finally {
      if (birthday != null) {
        birthday.close();
      }
    }

    // Stored even when no other data was found, so the map is never empty.
    data.put(CONTACT_URI_KEY, contactUri);
    return data;
  }

  /**
   * Queries from {@link ContactsContract.Data} for {@link #contactId} with given mime type and sort order.
   */
  private Cursor queryData(final String mimeType, final String[] projection, final String sortOrder) {
    // Bound to the two placeholders of the selection, so mime type and id are never spliced into
    // the SQL text.
    final String[] args = new String[]{mimeType, this.contactId};
    final Uri query = ContactsContract.Data.CONTENT_URI;
    return contentResolver.query(query, projection,
        ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?", args, sortOrder);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void loadPhones(final HashMap<String, String> data) {
    Cursor phone = null;
    try {
      // NORMALIZED_NUMBER is only requested from API 16 on; older devices read the raw DATA
      // column, and the sort expression ranks home and mobile rows against the rest without
      // removing any.
      phone = queryData(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
              new String[]{ContactsContract.CommonDataKinds.Phone.TYPE,
                  ContactsContract.CommonDataKinds.Phone.DATA,
                  ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER} :
              new String[]{ContactsContract.CommonDataKinds.Phone.TYPE,
                  ContactsContract.CommonDataKinds.Phone.DATA},
          ContactsContract.CommonDataKinds.Phone.TYPE + " NOT IN ("
              + ContactsContract.CommonDataKinds.Phone.TYPE_HOME
              + ", "
              + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + ")");
      if (phone != null) {
        int lastPhoneType = -1;
        // Reads at most two rows. Example: a mobile row then a home row gives "mobile_phone" then
        // "phone"; two non-mobile rows stop at the second, keeping one "phone". A row whose number
        // is null still uses up one of the two turns.
        for (int i = 0; i < 2; i++) {
          // load up to two phone numbers from types PHONE and MOBILE
          if (phone.moveToNext()) {
            String phoneNumber;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
            } else {
              phoneNumber = null;
            }
            // Falls back to the number as entered when no normalized form exists or the API is too
            // old.
            if (phoneNumber == null) {
              phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
            }
            if (phoneNumber != null) {
              final int type = phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
              if (i > 0 && (lastPhoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) == (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) {
                break;
              } else {
                lastPhoneType = type;
              }
              data.put(type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ? "mobile_phone" : "phone", phoneNumber);
            }
          } else {
            break;
          }
        }
      }
    } finally {
      if (phone != null) {
        phone.close();
      }
    }
  }

  /**
   * Converts a birthday from format yyyy-MM-dd to yyyy-MM-dd HH:mm:ss.
   */
  private static String formatBirthday(final String source) {
    String formatted;
    try {
      // convert to java date
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      // Throws ParseException for text not starting with a year-month-day pattern; the catch below
      // then keeps the source text unchanged.
      final Date date = sdf.parse(source);

      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      // Example: "1980-05-17" becomes "1980-05-17 00:00:00", since the parsed date carries
      // midnight.
      formatted = String.format(
          "%tY-%tm-%td %tT",
          cal, cal, cal, cal);
    } catch (ParseException e) {
      LogCat.stackTrace("ContactDataLoader", e.getMessage(), e);
      formatted = source;
    }
    return formatted;
  }


  /**
   * @param handler        container of layouts
   * @param photoFieldView to receive field view from handler
   * @return field view.
   */
  public static PhotoFieldView getDialogView(final FieldHandler handler, final FormField photoFieldView) {
    LayoutFieldView layoutFieldView = handler.findField(photoFieldView);
    // Returns null when the form lacks the field; otherwise the view type is cast to
    // PhotoFieldView and the caller receives that view.
    return layoutFieldView != null ? (PhotoFieldView) layoutFieldView.getViewType() : null;
  }

  public static void applyPhoto(final HashMap<String, String> contactData, final FieldHandler handler, final FormField photoFieldView) {
    final LayoutFieldView layoutFieldView = handler.findField(photoFieldView);
    if (layoutFieldView != null) {
      final String dataKey = CONTACT_URI_KEY;
      // The contact URI written by loadContactInfo; without it no photo is loaded.
      final String dataValue = contactData.get(dataKey);
      final PhotoFieldView photoFieldViewTyped = (PhotoFieldView) layoutFieldView.getViewType();
      if (dataValue != null) {
        final Uri source = Uri.parse(dataValue);
        boolean fine = false;
        try {
          // A FileNotFoundException, thrown when the photo cannot be opened, is swallowed and
          // leaves the preview untouched.
          photoFieldViewTyped.loadPhoto(source);
          fine = true;
        } catch (FileNotFoundException e) {
          // ignore
        }
        // The preview is refreshed only when loading succeeded and the view then validates.
        if (fine && photoFieldViewTyped.validate(false, null)) {
          photoFieldViewTyped.refreshPreview();
        }
      }
    }
  }

  public static void fillPhoneFromMobile(final HashMap<String, String> contactData, final FieldHandler handler) {
    // fill-in mobile number only when phone number is empty
    String phoneNumber = contactData.get("phone");
    String mobileNumber = contactData.get("mobile_phone");
    if (phoneNumber == null && mobileNumber != null) {
      LayoutFieldView phoneField = handler.findField(PHONE_FIELD);
      LayoutFieldView mobileField = handler.findField(MOBILE_PHONE_FIELD);
      // Copies only when the form has a phone field but no mobile field, so a mobile number is not
      // lost on forms that offer just one phone input.
      if (phoneField != null && mobileField == null) {
        phoneField.getViewType().setValue(mobileNumber);
      }
    }
  }
}

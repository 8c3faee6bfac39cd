/*
 * Fetches a personal timetable: the given timetable is posted as JSON, and the server's reply
 * replaces it. The type of the given timetable chooses both the default endpoint and the
 * preference key that can override it. execute resets and serializes the input, drops it, runs the
 * signed request, and then parses the reply stream into a new timetable and an optional server
 * exception. getTimetable never returns null.
 */
package app.timetable;

import de.allavan.uptrade.android.core.EosApplication;

import java.io.InputStreamReader;

/**
 * Request zum Abrufen des persoenlichen Fahrplans. Darf nicht aufgerufen werden, falls das verwendete Objekt null ist.
 */
public class PersonalTimetableRequest
        extends ServiceRequest {

    private static   String    LOG_TAG   = PersonalTimetableRequest.class.getSimpleName();
    /**
     * Starts as the shared EMPTY timetable and goes back to it whenever there is no usable result.
     */
    private          Timetable mTimetable= Timetable.EMPTY;

    public PersonalTimetableRequest(Timetable timetable) {

        super(EosApplication.getInstance().getApplicationContext(),
              "api.service.example",
              ((timetable instanceof PersonalTimetable)
                      ? "/services.php/services/personalTimetable.json"
                      : "/services.php/services/kmPersonalTimetable.json"));

        try {
            Object oPath = AppPreferences.getInstance().getValue(((timetable instanceof PersonalTimetable)
                    ? AppPreferences.KEY_PERSONAL_TIMETABLE
                    : AppPreferences.KEY_KM_PERSONAL_TIMETABLE));

            if (oPath instanceof String) {
                setPath((String) oPath);
            }
        } catch (PreferenceException e) {
            // Standardpfad beibehalten
        }

        // neues Timetable-Objekt benutzen
        mTimetable = timetable;
    }

    @Override
    public final void execute()
            throws RequestException {
        // Zustand zuruecksetzen
        mTimetable.reset();

        ServicePayload pl = new ServicePayload();
        pl.setTimetable(mTimetable);

        String jsonString = JsonConverter.getConverter().toJson(pl);
        setPostData(jsonString);

        // Referenz auf Eingabe-Objekt wegwerfen!
        mTimetable = Timetable.EMPTY;

        super.execute();

        try {
            // Parses whatever stream execute left, success body or error body. Any failure here, a
            // missing stream included, gives back EMPTY and no server exception.
            InputStreamReader isr = new InputStreamReader(getResponseStream());

            ServicePayload pl2 = JsonConverter.getConverter().fromJson(isr, ServicePayload.class);

            mTimetable = pl2.getTimetable();

            mResponseException = pl2.getException();

        } catch (Exception e) {
            Logger.error(LOG_TAG, e);

            mTimetable = Timetable.EMPTY;

            mResponseException = null;
        }
    }

    public final Timetable getTimetable() {
        if (mTimetable == null) {
            return Timetable.EMPTY;
        }
        return mTimetable;
    }

    @Override
    public final void clearResponseException() {
        // Resets the timetable state and clears mResponseException.
        getTimetable().reset();
        mResponseException = null;
    }
}

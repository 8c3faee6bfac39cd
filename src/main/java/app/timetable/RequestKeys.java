package app.timetable;

/**
 * Header names and the signing algorithm of the timetable server's requests.
 */
final class RequestKeys {

    static final String HMAC_ALGORITHM = "HmacSHA1";
    static final String SIGNATURE_HEADER = "X-Signature";
    static final String API_KEY_HEADER = "X-Api-Key";
    static final String DEVICE_ID_HEADER = "X-Device-Id";
    static final String USER_AGENT_HEADER = "User-Agent";
    static final String LOCALE_HEADER = "X-Locale";

    private RequestKeys() {
    }
}

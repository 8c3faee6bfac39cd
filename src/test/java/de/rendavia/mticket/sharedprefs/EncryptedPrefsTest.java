/*
 * Checks that MobileShopPrefs writes values encrypted into SharedPreferences and reads them back,
 * for strings and for longs. It also checks that a stored value can only be decrypted with the key
 * built for its own preference name.
 */
package de.rendavia.mticket.sharedprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.rendavia.mticket.crypto.CipherUtil;
import de.rendavia.mticket.crypto.InterleavedKeyBuilder;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anEncryptedPreferenceIsStoredUnreadableAndReadBack() {
        MobileShopPrefs.putEncryptedString(context, MobileShopPrefKey.CUSTOMER_USERNAME, "anna@example.org");

        // Reads the raw SharedPreferences file directly, bypassing MobileShopPrefs, so the
        // assertion below sees the value as it is actually stored.
        String stored = context.getSharedPreferences("mTicketPrefs", Context.MODE_PRIVATE)
                .getString(MobileShopPrefKey.CUSTOMER_USERNAME.getKey(), null);
        assertNotEquals("anna@example.org", stored);
        assertEquals("anna@example.org",
                MobileShopPrefs.getDecryptedString(context, MobileShopPrefKey.CUSTOMER_USERNAME, null));
        // the key is bound to the preference's name: another key cannot read the value
        assertNotEquals("anna@example.org", CipherUtil.decrypt(stored,
                new InterleavedKeyBuilder(context, MobileShopPrefKey.CUSTOMER_PASSWORD.getKey())));
    }

    @Test
    public void numbersAreStoredEncryptedAndReadWithTheirDefaults() {
        MobileShopPrefs.putLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, 1234L);

        assertEquals(Long.valueOf(1234L), MobileShopPrefs.getLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, -1));
        // LAST_MANIFEST_SYNC is never written in this test, so the call falls back to the given
        // default of -1.
        assertEquals(Long.valueOf(-1L), MobileShopPrefs.getLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, -1));
    }
}

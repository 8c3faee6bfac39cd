/*
 * Checks the resource bundle download from ResourceServer over HTTPS. ManifestLoader fetches and
 * stores a manifest, and on a second call gets "not modified". ResourceCache.load then fills
 * texts, bitmaps, feature flags and schemas. startServer replaces the process-wide default SSL
 * socket factory with the server's own and writes the server host into the profile preferences.
 * stopServer must put the factory back, since every later HTTPS connection in the process uses the
 * default.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.allavan.uptrade.android.core.EosApplication;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.resources.ResourceServer;

/**
 * The resource bundle from the resource stand-in over HTTPS: the manifest as a model, then its
 * files through ResourceCache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class ResourceBundleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ResourceServer server;
    /**
     * Saved in startServer so stopServer can restore the previous default.
     */
    private SSLSocketFactory before;

    @Before
    public void startServer() throws Exception {
        server = ResourceServer.start();
        before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
        context.getSharedPreferences(DefaultConfig.getProfileName(), 0).edit()
                .putString(AppPreferences.KEY_RESOURCE_HOSTS, server.getHost()).commit();
    }

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(before);
        server.stop();
    }

    private ManifestLoader loader(FileStorage storage) {
        // The host list holds only the test server; the update and download paths are those
        // ResourceCache uses.
        return new ManifestLoader(storage, new ManifestRequest(context, new String[]{server.getHost()},
                ResourceCache.UPDATE_PATH, ResourceCache.DOWNLOAD_PATH));
    }

    @Test
    public void theManifestIsDownloadedStoredAndNotSentAgainWhileUnchanged() {
        FileStorage storage = new FileStorage(context);
        // The manifest is stored under its second name, rnv_hdpi.manifest, which the second loader
        // reads.
        Manifest manifest = loader(storage).download("old.manifest", "rnv_hdpi.manifest", "rnv", 200);

        assertEquals("3", manifest.getVersion());
        assertEquals(7, manifest.getFiles().size());
        // find takes the path without its extension and returns the entry with the full path.
        assertEquals("schemas/hst.json", manifest.find("schemas/hst").getPath());
        assertTrue(storage.exists("rnv_hdpi.manifest"));

        // the stored manifest's SHA-1 goes along: the server answers "not modified"
        ManifestLoader again = loader(storage);
        // Null here means "not modified", not a failure: no exception is recorded and the stored
        // manifest still loads.
        assertNull(again.download("old.manifest", "rnv_hdpi.manifest", "rnv", 200));
        assertNull(again.getException());
        assertEquals("3", again.loadManifest("rnv_hdpi.manifest").getVersion());
    }

    @Test
    public void aDownloadFillsTheCacheWithTextsPicturesFlagsAndSchemas() throws Exception {
        ResourceCache cache = ResourceCache.getInstance();
        cache.setLoading(false);
        cache.setPredownload(false);
        // load returns a result whose get waits for the download; it yields true when the bundle
        // loaded.
        assertTrue((Boolean) cache.load().get());

        assertTrue(cache.isOffline());
        assertEquals("3", cache.getManifestVersion());
        assertTrue(cache.getText("imprint.html").contains("Impressum"));
        assertNotNull(cache.getBitmap("icons/menu/navigation-drawer-image"));
        // An unknown path yields null rather than throwing.
        assertNull(cache.getBitmap("icons/none"));
        assertTrue(cache.isFeatureEnabled("impress"));
        // Feature flags come from the downloaded bundle: impress is on and carsharing is off.
        assertFalse(cache.isFeatureEnabled("carsharing"));
        assertNotNull(SchemaRegistry.getInstance().getSchema("hst"));
        // findSchema returns null for a name that has no schema.
        assertNull(SchemaRegistry.getInstance().findSchema("nothing"));
    }
}

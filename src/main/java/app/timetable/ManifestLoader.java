/*
 * Reads, names and downloads timetable manifests kept in FileStorage. File names join a network
 * identifier with a density bucket taken from the display width. download sends that bucket, plus
 * the SHA-1 of any local copy, through ManifestRequest, and it saves and parses the body only on a
 * 2xx response. Download failures are logged and kept in lastException until the next download
 * call.
 */
package app.timetable;

import android.os.Build;

import java.io.File;

public class ManifestLoader {
	
	private static final String LOG_TAG = "and";
	
	final private FileStorage storage;
	final private ManifestRequest manifestRequest;
	/**
	 * Cleared at the start of each download and set when one fails; loadManifest does not touch
	 * it.
	 */
	private Exception lastException;
	
	
	public ManifestLoader(FileStorage fs, ManifestRequest req) {
		storage = fs;
		manifestRequest = req;
	}
	

	public final Manifest loadManifest(String manifestFile) {
		Manifest manifest = null;
		if (storage.exists(manifestFile)) {
			String text = storage.readString(manifestFile);
			manifest = Manifest.parse(text, manifestFile);
		}

		return manifest;
	}

	public static String buildManifestFileName(String networkIdentifier, int displayPixelWidth) {
		// Example: identifier "net" and width 200 on an API level above 10 give
		// "net_hdpi.manifest".
		String manifestPath = networkIdentifier + "_" + getDensityFolder(displayPixelWidth) + ".manifest";
		return manifestPath;
	}

	public static boolean isManifestFileName(String filename) {
		if (filename == null) {
			return false;
		}
		int slashPos = filename.lastIndexOf(java.io.File.separatorChar);
		// The kept part still starts with the separator, which the leading .* in the pattern
		// absorbs.
		String justFileName = filename.substring(slashPos >= 0 ? slashPos : 0);
		return justFileName.matches(".*_.*dpi.*\\.manifest$");
	}

	private static String getDensityFolder(int displayPixelWidth) {
		if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ) {
			return "mdpi";
		}
		if (displayPixelWidth <= 150) {
			return "mdpi";
		} else if (displayPixelWidth <= 230) {
			return "hdpi";
		} else {
			return "xhdpi";
		}
	}

	/**
	 * Requests the manifest for the given identifier and density. If a local manifest
	 * exists, its SHA-1 checksum is sent along. On a 2xx response the received manifest
	 * is stored to manifestFile and returned; otherwise, or on error, null is returned.
	 */
	public final Manifest download(
			final String oldManifestFile,
			final String manifestFile,
			final String manifestIdentifier,
			final int displayPixelWidth) {
		
		Manifest mf = null;

		lastException = null;
		
		String oldChecksum;
		// The current file's checksum wins over the old file's; with neither present, no sha1 is
		// sent.
		if( storage.exists(manifestFile) ) {
			oldChecksum = storage.computeSha1(manifestFile);
		} else if( storage.exists(oldManifestFile) ) {
			oldChecksum = storage.computeSha1(oldManifestFile);
		} else {
			oldChecksum = null;
		}

		try {
			final String manifestDensity = getDensityFolder(displayPixelWidth);
			
			manifestRequest.fetchManifest(manifestIdentifier, manifestDensity, oldChecksum);
			
			String text = null;
			final long code = manifestRequest.getResponseCode();
			// Any other status, such as 304, leaves text null, so the stored manifest is not
			// overwritten and null is returned.
			if( code >= 200 && code < 300 ) {
				text = manifestRequest.getResponseBody();
				storage.writeString(manifestFile, text);
			}
			
			if (text != null) {
				mf = Manifest.parse(text, manifestFile);
			}
		} catch (Exception e) {
			lastException = e;
			Logger.error(LOG_TAG, e);
		}

		return mf;
	}
	
	public final Exception getException() {
		return lastException;
	}

}

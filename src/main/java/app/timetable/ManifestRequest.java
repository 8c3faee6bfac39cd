/*
 * Builds request paths for the HTTPS manifest service and runs them through the inherited execute,
 * leaving the response on this request for the caller to read.
 */
package app.timetable;

import android.content.Context;

public class ManifestRequest extends HttpRequest {
	
	static {
		ManifestRequest.class.getSimpleName();
	}
	
	private final String downloadPath;
	private final String servicePath;


	public ManifestRequest(
			final Context context,
			final String [] hostNames,
			final String updatePath,
			final String downloadPath) {
		super(context, hostNames, updatePath);
		this.downloadPath = downloadPath;
		this.servicePath = updatePath;
		
		setProtocol("https");
	}
	
	public final void fetchFile(
			final String manifestName,
			final String entryPath) throws RequestException {
	
		// Entries live under the update path: servicePath "/u/", manifest "m" and entry "a.png"
		// give "/u/m/a.png".
		final String path = servicePath + manifestName + "/" + entryPath;
		setPath(path);
		super.execute();
	}

	public final void fetchManifest(
			final String identifier, 
			final String density,
			final String checksum) throws RequestException {
			
		final StringBuilder sb = new StringBuilder(downloadPath);
		sb.append("?identifier=");
		sb.append(identifier);
		sb.append("&resolution=");
		sb.append(density);
		// Without a checksum the sha1 parameter is left out entirely, giving for example
		// "/dl?identifier=net&resolution=hdpi".
		if( checksum != null ) {
			sb.append("&sha1=");
			sb.append(checksum);
		}
		final String path = sb.toString();
		
		setPath(path);
		super.execute();
		
	
	}

}

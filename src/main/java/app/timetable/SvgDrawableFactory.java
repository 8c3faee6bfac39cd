/*
 * Turns SVG markup into PictureDrawables. loadSvg must run first: it fetches the text once and
 * keeps it both as the original and as a working copy in the options. replaceInSvg edits the
 * working copy and reset restores it from the original, so one loaded SVG can be varied by string
 * substitution before each render.
 */
package app.timetable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class SvgDrawableFactory extends DrawableRenderer {

	private static final String TAG = "ajx";

	private final SvgOptions svgOptions = new SvgOptions();

	private final Context context;

	private String xmlSource = null;

	public SvgDrawableFactory(Context context) {
		if (context == null)
			throw new NullPointerException();
		this.context = context;
	}

	public final void loadSvg(String uri) throws ResourceException {
		xmlSource = ResourceCache.getInstance().getText(uri);
		svgOptions.svgSource = xmlSource;
	}

	public final void reset() {
		if (svgOptions.svgSource == null)
			throw new IllegalStateException("No xml loaded");
		// Discards every replacement made since loading.
		svgOptions.svgSource = xmlSource;
	}

	public final void replaceInSvg(String what, String with) {
		if (svgOptions.svgSource == null)
			throw new IllegalStateException("No xml loaded");
		// Replaces every literal occurrence, and each call works on the result of the ones before
		// it. For example, replacing a with b and then b with c turns every a into c.
		svgOptions.svgSource = svgOptions.svgSource.replace(what, with);
	}

	private static Drawable createDrawable(RenderOptions<Drawable> renderOptions) {
		SvgOptions options = (SvgOptions) renderOptions;

		Drawable drawable = null;
		// A parse failure is logged and yields null rather than an exception.
		try {
			SVG svg = SVG.getFromString(options.svgSource);
			drawable = new PictureDrawable(svg.renderToPicture());

		} catch (SVGParseException e) {
			Logger.error(TAG, e);
		}

		return drawable;
	}

	@Override
	protected final Object render(RenderOptions renderOptions) {
		return createDrawable(renderOptions);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void useSoftwareLayer(View view) {
		if (Build.VERSION.SDK_INT >= 11) {
			if (view.getLayerType() != View.LAYER_TYPE_SOFTWARE)
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public final RenderOptions getOptions() {
		return svgOptions;
	}

}

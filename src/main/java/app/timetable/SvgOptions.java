/*
 * Render options for an SVG, equal and hashed solely by the markup string. Two requests whose text
 * matches after replacements therefore count as the same options.
 */
package app.timetable;

import android.graphics.drawable.Drawable;

import java.util.Objects;

final class SvgOptions extends RenderOptions<Drawable> {
	/**
	 * Stays null until an SVG is loaded.
	 */
	String svgSource = null;

	@Override
	public final RenderOptions<Drawable> copy() {
		SvgOptions rendererOptions = new SvgOptions();
		rendererOptions.svgSource = this.svgSource;
		return rendererOptions;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof SvgOptions))
			return false;

		SvgOptions other = (SvgOptions) o;
		if (!Objects.equals(this.svgSource, other.svgSource))
			return false;

		return true;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		result = 31 * result + (svgSource == null ? 0 : svgSource.hashCode());
		return result;
	}
}

/*
 * Holds every setting that decides one marker bitmap, with value equality so option sets that
 * render the same marker compare and hash alike. Icon names take part in copy, equals and hashCode
 * only when no icon resource id is set. This matches render, which ignores the names whenever an
 * id is present.
 */
package app.timetable;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class MarkerOptions extends RenderOptions<Drawable> {
	int size;
	int resId;
	float scale;
	float borderRatio;
	int anchor;
	Uri uri;
	int iconResId;
	List<String> iconNames;

	@Override
	public final RenderOptions<Drawable> copy() {
		MarkerOptions rendererOptions = new MarkerOptions();
		rendererOptions.size = this.size;
		rendererOptions.resId = this.resId;
		rendererOptions.scale = this.scale;
		rendererOptions.borderRatio = this.borderRatio;
		rendererOptions.anchor = this.anchor;
		rendererOptions.uri = this.uri;
		rendererOptions.iconResId = this.iconResId;
		// The names go into a new ArrayList, so later changes to the source list do not alter the
		// copy.
		if (this.iconResId == 0 && this.iconNames != null)
			rendererOptions.iconNames = new ArrayList<String>(this.iconNames);
		return rendererOptions;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof MarkerOptions))
			return false;

		MarkerOptions other = (MarkerOptions) o;

		if (this.size != other.size)
			return false;
		if (this.resId != other.resId)
			return false;
		// Float fields are compared at the same 0.001 precision that hashCode uses.
		if ((int) (this.scale * 1000) != (int) (other.scale * 1000))
			return false;
		if ((int) (this.borderRatio * 1000) != (int) (other.borderRatio * 1000))
			return false;
		if (this.anchor != other.anchor)
			return false;
		if (!Objects.equals(this.uri, other.uri))
			return false;
		if (this.iconResId != other.iconResId)
			return false;
		if (this.iconResId == 0) {
			if (!Objects.equals(this.iconNames, other.iconNames))
				return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		result = 31 * result + size;
		result = 31 * result + resId;
		// Truncating to thousandths makes, for example, 0.0301 and 0.0309 both give 30, matching
		// the comparison in equals.
		result = 31 * result + ((int) (scale * 1000));
		result = 31 * result + ((int) (borderRatio * 1000));
		result = 31 * result + anchor;
		result = 31 * result + (uri == null ? 0 : uri.hashCode());
		if (iconResId != 0)
			result = 31 * result + iconResId;
		else
			result = 31 * result + (iconNames == null ? 0 : iconNames.hashCode());
		return result;
	}
}

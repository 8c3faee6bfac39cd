/*
 * Builds a map marker bitmap from a background drawable and one icon, or up to four icons tiled in
 * a grid, drawn inside it. The setters all write into one shared MarkerOptions object, and render
 * turns the options it receives into a BitmapDrawable. Inside render, the canvas size comes from
 * the background's padding or from its aspect ratio. An inner pin area is then derived from that
 * canvas, and the icon is picked from a uri, a resource id or icon names, in that order, with a
 * station icon as the last resort.
 */
package app.timetable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MarkerDrawableFactory extends DrawableRenderer {

	private static final String TAG = "ajv";

	/**
	 * The one mutable options object that every setter writes to. getOptions returns this same
	 * instance, so later setter calls also change what an earlier caller holds.
	 */
	private final MarkerOptions markerOptions = new MarkerOptions();

	private final Context context;

	/**
	 * Scratch rectangle reused by every render call. getPadding overwrites it before it is read,
	 * so it carries nothing from one render to the next.
	 */
	private final Rect paddingRect = new Rect();

	public MarkerDrawableFactory(Context context) {
		if (context == null)
			throw new NullPointerException("context == null");
		this.context = context;
	}

	/**
	 * Restores the defaults: bordered background, no inset, anchor 0, size 0 and no icon source. A
	 * size must be set again before rendering, because render rejects 0. borderRatio is left
	 * unchanged.
	 */
	public final void reset() {
		markerOptions.size = 0;
		markerOptions.resId = R.drawable.map_icon_background_bordered;
		markerOptions.scale = 0.0f;
		markerOptions.anchor = 0;
		markerOptions.uri = null;
		markerOptions.iconResId = 0;
		markerOptions.iconNames = null;
	}

	/**
	 * The three icon-source fields are cleared first so nothing from an earlier location survives.
	 * Custom icon names win over the type. A type other than 1, 2 or 3 leaves every source empty,
	 * so render takes its icon-name path.
	 */
	public final void setLocation(MapLocation location) {

		markerOptions.uri = null;
		markerOptions.iconResId = 0;
		markerOptions.iconNames = null;

		{
			// Use custom icon name(s) if exists
			List<String> iconNames = location.getIconNames();
			if (iconNames != null && !iconNames.isEmpty()) {
				markerOptions.iconNames = iconNames;
				return;
			}
		}

		switch (location.getType()) {
		case 1:
			if (location instanceof ContactLocation) {
				// A contact gets both its image uri and the contact icon. render tries the uri
				// first and uses the icon only when the image cannot be loaded.
				markerOptions.uri = UriHelper.toUri(((ContactLocation) location).getContactUri());
				markerOptions.iconResId = R.drawable.ic_point_contact;
			} else
				markerOptions.iconResId = R.drawable.ic_point_address;
			break;

		case 2:
			markerOptions.iconResId = R.drawable.ic_point_poi;
			break;

		case 3:
			markerOptions.iconResId = R.drawable.ic_point_address;
			break;
		}
	}

	public final void setSize(int size) {
		markerOptions.size = size;
	}

	/**
	 * The size parameter is stored as scale, a fraction of the marker size: render insets the pin
	 * area by scale * size on each side, so 0.1 at size 100 gives 10 px. borderRatio is fixed at
	 * 0.03, which is 3 px at size 100.
	 */
	public final void setIconStyle(int markerResId, float size, int anchor) {
		markerOptions.resId = markerResId;
		markerOptions.scale = size;
		markerOptions.borderRatio = 0.03f;
		markerOptions.anchor = anchor;
	}

	/**
	 * This setter and setIconNames each clear the other two sources, so render's
	 * uri-then-id-then-names order cannot pick a stale value.
	 */
	public final void setIconResId(int resId) {
		markerOptions.iconResId = resId;
		markerOptions.uri = null;
		markerOptions.iconNames = null;
	}

	public final void setIconNames(List<String> names) {
		markerOptions.iconNames = names;
		markerOptions.uri = null;
		markerOptions.iconResId = 0;
	}

	/**
	 * Tries three sources in turn: the exact layout-param size minus padding, then the current
	 * laid-out size, then the marker_size dimension.
	 */
	public final void setSizeFromView(View markView) {
		ViewGroup.LayoutParams layoutParams = markView.getLayoutParams();

		int markSize = 0;
		if (layoutParams != null) {
			int width = layoutParams.width;
			int height = layoutParams.height;
			// Negative values are MATCH_PARENT or WRAP_CONTENT rather than pixel sizes. Example:
			// params of 48 x 40 with padding 4 on every side give min(40, 32) = 32.
			if (width >= 0 && height >= 0) {
				markSize = Math.min(width - markView.getPaddingLeft()
						- markView.getPaddingRight(), height - markView.getPaddingTop()
						- markView.getPaddingBottom());
			}
		}

		// A result of zero or less, from missing params or padding larger than the view, falls
		// back to the drawn size. That size is 0 before layout, which leads on to the dimension
		// resource.
		if (markSize <= 0)
			markSize = Math.min(markView.getWidth(), markView.getHeight());
		if (markSize <= 0)
			markSize = markView.getResources().getDimensionPixelSize(R.dimen.marker_size);

		markerOptions.size = markSize;
	}

	/**
	 * Resolves names to bitmaps through the resource cache and keeps at most four. Names whose
	 * bitmap is missing are skipped and do not count toward the limit, so a fifth name can still
	 * be used when an earlier one fails.
	 */
	private static List<Drawable> loadIcons(Context context, List<String> iconNames) {
		List<Drawable> drawables = new ArrayList<Drawable>();
		int i = 0;
		for (String iconName : iconNames) {
			if (i >= 4)
				break;
			// Each icon is looked up at icons/<name>/<name>; for example, the name x maps to
			// icons/x/x.
			String iconUri = "icons/" + iconName + "/" + iconName;
			Bitmap bitmap = ResourceCache.getInstance().getBitmap(iconUri);
			if (bitmap != null) {
				drawables.add(new BitmapDrawable(context.getResources(), bitmap));
				++i;
			}
		}
		return drawables;
	}

	/**
	 * Draws d centred in the box, scaled to the box's shorter side while keeping d's aspect ratio.
	 * Example: the box 0,0,80,60 gives size 60, and a 30 x 20 drawable becomes 60 x 40 placed at
	 * 10,10,70,50.
	 */
	private static void drawFitted(Canvas canvas, Drawable d, int left, int top, int right,
			int bottom) {
		int size = Math.min(right - left, bottom - top);
		int halfSize = size / 2;

		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		int mid_x = (left + right) / 2;
		int mid_y = (top + bottom) / 2;

		// Square drawables, and drawables with no intrinsic size (a negative width or height),
		// fill a centred square of the shorter side instead.
		if (width != height && width >= 0 && height >= 0) {
			// Shrink to minimum but retain ratio
			if (width < height) {
				width = (size * width) / height;
				height = size;
				left = mid_x - width / 2;
				right = left + width;
				top = mid_y - size / 2;
				bottom = top + size;
			} else {
				height = (size * height) / width;
				width = size;
				left = mid_x - size / 2;
				right = left + size;
				top = mid_y - height / 2;
				bottom = top + height;
			}
		} else {
			left = mid_x - halfSize;
			right = left + size;
			top = mid_y - halfSize;
			bottom = top + size;
		}

		d.setBounds(left, top, right, bottom);
		d.draw(canvas);
	}

	/**
	 * Any failure is logged and yields null, so render can fall back to the resource icon. The
	 * stream is closed in every case.
	 */
	private Drawable loadUri(Uri uri) {
		Drawable imageDrawable = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			imageDrawable = Drawable.createFromStream(inputStream, uri.toString());
		} catch (Exception e) {
			Logger.error(TAG, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.error(TAG, e);
				}
			}
		}
		return imageDrawable;
	}

	@Override
	protected final Object render(RenderOptions renderOptions) {

		MarkerOptions mo = (MarkerOptions) renderOptions;

		// Size of generated result bitmap
		int size = mo.size;
		// Both fractions are truncated to whole pixels: at size 100, scale 0.1 and ratio 0.03 give
		// 10 and 3.
		int borderOffset = (int) (mo.scale * size);
		int borderWidth = (int) (mo.borderRatio * size);

		int totalWidth, totalHeight;
		int offsetX = 0;
		int offsetY = 0;
		int anchor = mo.anchor;

		int iconResId = mo.iconResId;

		// Callers must set a positive size before rendering.
		if (size <= 0)
			throw new IllegalArgumentException("size <= 0");

		Rect markerPadding = paddingRect;
		Drawable markerDrawable = null;
		boolean paddedMarker = false;
		// A resId of 0 means no background: the bitmap is then exactly size x size and holds only
		// the icons.
		if (mo.resId != 0) {
			// Drawable is required to retrieve padding
			markerDrawable = context.getResources().getDrawable(mo.resId);
			paddedMarker = markerDrawable.getPadding(markerPadding);
		}

		// getPadding reports whether the background has padding. When it does, the canvas grows
		// along the axis with more padding so the inner area stays square. Example: size 100 with
		// padding left 10, right 10, top 5, bottom 25 gives pw 20 and ph 30, a 100 x 110 canvas
		// and a pin area of 10,5 to 90,85.
		if (paddedMarker) {
			// Finds total size considering padding
			int pw = markerPadding.left + markerPadding.right;
			int ph = markerPadding.top + markerPadding.bottom;
			if (pw > ph) {
				totalWidth = size + (pw - ph);
				totalHeight = size;
			} else {
				totalHeight = size + (ph - pw);
				totalWidth = size;
			}
		} else {
			// Full size of resulting bitmap
			totalWidth = size;
			totalHeight = size;

			if (markerDrawable != null) {
				int height = markerDrawable.getIntrinsicHeight();
				int width = markerDrawable.getIntrinsicWidth();

				// Without padding, the canvas takes the background's aspect ratio with its shorter
				// side equal to size. Example: a 40 x 60 background at size 100 gives a 100 x 150
				// canvas.
				if (width != height && width >= 0 && height >= 0) {
					// Fit width
					if (width >= height) {
						totalWidth = ((size * width) / height);
						totalHeight = size;
					}
					// Fit height
					else {
						totalHeight = ((size * height) / width);
						totalWidth = size;
					}
				}
			}

			// Position the icon area according to the anchor
			switch (anchor) {
				// Anchor 0 centres the size x size icon area in the canvas; for a 100 x 150 canvas
				// the offsets are 0 and 25.
				case 0:
					offsetX = (int) (((float) totalWidth / 2.0f) - ((float) size / 2.0f));
					offsetY = (int) (((float) totalHeight / 2.0f) - ((float) size / 2.0f));
					break;

				// Anchor 1 keeps the area centred horizontally but places it at the top edge.
				// Other anchors are rejected, and only on this unpadded path.
				case 1:
					offsetX = (int) (((float) totalWidth / 2.0f) - (((float) size) / 2.0f));
					offsetY = 0;
					break;

				default:
					throw new UnsupportedOperationException();
			}
		}

		int pinLeft, pinTop, pinRight, pinBottom;

		// Boundaries of the marker icon within the resulting bitmap
		if (paddedMarker) {
			// A padded background sets the pin area by its padding alone; scale and anchor play no
			// part here.
			pinLeft = markerPadding.left;
			pinTop = markerPadding.top;
			pinRight = totalWidth - markerPadding.right;
			pinBottom = totalHeight - markerPadding.bottom;
		} else {
			// The pin area is the icon area inset by borderOffset on each side. For example,
			// offsets 0,25 at size 100 with an inset of 10 give 10,35 to 90,115.
			pinLeft = offsetX + borderOffset;
			pinTop = offsetY + borderOffset;
			pinRight = offsetX + size - borderOffset;
			pinBottom = offsetY + size - borderOffset;
		}

		// Draw bitmap
		Bitmap b = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		// The background is stretched over the whole canvas first so the icons land on top of it.
		if (markerDrawable != null) {
			markerDrawable.setBounds(0, 0, totalWidth, totalHeight);
			markerDrawable.draw(c);
		}

		int pinMidX = (pinLeft + pinRight) / 2;
		int pinMidY = (pinTop + pinBottom) / 2;

		Drawable iconDrawable = null;
		// A later icon source is tried only when the earlier ones produced no drawable.
		if (mo.uri != null)
			iconDrawable = loadUri(mo.uri);

		if (iconDrawable == null) {
			if (iconResId != 0) {
				try {
					iconDrawable = context.getResources().getDrawable(iconResId);
				} catch (Resources.NotFoundException e) {
					// An id that no longer resolves falls back to the station icon instead of
					// failing the render.
					iconDrawable = context.getResources().getDrawable(R.drawable.ic_point_station);
				}
			} else {
				List<String> iconNames = IconNameFilter.filter(mo.iconNames);
				List<Drawable> drawables = loadIcons(context, iconNames);
				// loadIcons returns at most four drawables and the station icon fills an empty
				// result, so the switch below sees 1 to 4 of them.
				if (drawables.isEmpty()) {
					drawables.add(context.getResources().getDrawable(R.drawable.ic_point_station));
				}
				int drawableCount = Math.min(drawables.size(), 4);
				switch (drawableCount) {
				// A single icon is not drawn here; the final drawFitted call draws it with the
				// border margin.
				case 1:
					iconDrawable = drawables.get(0);
					break;
				case 2:
					// Two icons sit side by side, split at the pin centre with a gap of twice
					// borderWidth between them.
					drawFitted(c, drawables.get(0), pinLeft, pinTop, pinMidX - borderWidth, pinBottom);
					drawFitted(c, drawables.get(1), pinMidX + borderWidth, pinTop, pinRight, pinBottom);
					break;
				case 3:
					// Three icons: two share the top half and the third spans the bottom width,
					// centred because drawFitted keeps it in proportion.
					drawFitted(c, drawables.get(0), pinLeft, pinTop, pinMidX - borderWidth, pinMidY);
					drawFitted(c, drawables.get(1), pinMidX + borderWidth, pinTop, pinRight, pinMidY);
					drawFitted(c, drawables.get(2), pinLeft, pinMidY + borderWidth, pinRight, pinBottom);
					break;
				case 4:
					// Four icons fill the quadrants, each kept 2 * borderWidth away from its
					// neighbours.
					drawFitted(c, drawables.get(0), pinLeft, pinTop, pinMidX - borderWidth, pinMidY - borderWidth);
					drawFitted(c, drawables.get(1), pinMidX + borderWidth, pinTop, pinRight, pinMidY - borderWidth);
					drawFitted(c, drawables.get(2), pinLeft, pinMidY + borderWidth, pinMidX - borderWidth, pinBottom);
					drawFitted(c, drawables.get(3), pinMidX + borderWidth, pinMidY + borderWidth, pinRight, pinBottom);
					break;
				default:
					throw new UnsupportedOperationException();
				}
			}
		}

		// A single icon gets the pin area shrunk by borderWidth on every side as a margin.
		if (iconDrawable != null) {
			drawFitted(c, iconDrawable, pinLeft + borderWidth, pinTop + borderWidth,
				pinRight - borderWidth, pinBottom - borderWidth);
		}

		return new BitmapDrawable(context.getResources(), b);
	}

	@Override
	public final RenderOptions getOptions() {
		// Returns the live options instance itself.
		return markerOptions;
	}

}

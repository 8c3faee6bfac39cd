/*
 * Renders short text as an ImageSpan by drawing one reusable offscreen TextView into a bitmap. The
 * setters change the shared options. render applies those options to the view, measures it without
 * size limits, lays it out at that size, and draws it into an ARGB bitmap wrapped as the span's
 * drawable.
 */
package app.timetable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TextSpanFactory extends DrawableRenderer {

	private final TextSpanOptions spanOptions = new TextSpanOptions();

	private TextView textView;

	public TextSpanFactory(Context context) {
		textView = new TextView(context);
		textView.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		reset();
	}

	/**
	 * paddingHorizontal is one scaledDensity truncated to whole pixels, so 2.625 gives 2.
	 * paddingVertical comes out 0.
	 */
	public final void reset() {
		float scaledDensity = textView.getResources().getDisplayMetrics().scaledDensity;
		spanOptions.text = null;
		spanOptions.textAppearance = android.R.style.TextAppearance_Small;
		spanOptions.textColor = 0;
		spanOptions.textSize = 12.0f;
		spanOptions.backgroundColor = 0;
		spanOptions.paddingHorizontal = (int) scaledDensity;
		spanOptions.paddingVertical = (int) (scaledDensity * 0.0f);
	}

	public final void setBackgroundColor(int backgroundColor) {
		spanOptions.backgroundColor = backgroundColor;
	}

	public final void setText(String text) {
		spanOptions.text = text;
	}

	public final void setTextColor(int textColor) {
		spanOptions.textColor = textColor;
	}

	@Override
	public final RenderOptions<ImageSpan> getOptions() {
		return spanOptions;
	}

	@Override
	protected final Object render(RenderOptions renderOptions) {
		TextSpanOptions options = (TextSpanOptions) renderOptions;
		TextView textView = this.textView;
		textView.setText(options.text);
		// The appearance is applied before size and color so the explicit values override the ones
		// it sets. A textColor of 0 keeps the appearance's color, and textSize is in scaled
		// pixels.
		textView.setTextAppearance(textView.getContext(), options.textAppearance);
		textView.setBackgroundColor(options.backgroundColor);
		textView.setTextSize(options.textSize);
		if (options.textColor != 0)
			textView.setTextColor(options.textColor);
		textView.setPadding(options.paddingHorizontal, options.paddingVertical,
				options.paddingHorizontal, options.paddingVertical);
		// UNSPECIFIED lets the view take its natural size; the size value 0 is ignored in this
		// mode.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		textView.measure(measureSpec, measureSpec);
		textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		textView.draw(canvas);
		Drawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
		// Bounds must be set because the span takes its size and placement from the drawable's
		// bounds.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return new ImageSpan(drawable);
	}

}

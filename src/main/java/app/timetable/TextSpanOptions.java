/*
 * Value holder for everything that decides a text span's look. copy, equals and hashCode cover all
 * seven fields, so equal options describe an identical rendered span.
 */
package app.timetable;

import android.text.style.ImageSpan;

import java.util.Objects;

final class TextSpanOptions extends RenderOptions<ImageSpan> {
	String text;
	int backgroundColor;
	int textAppearance;
	float textSize;
	int textColor;
	int paddingHorizontal;
	int paddingVertical;

	@Override
	public final RenderOptions<ImageSpan> copy() {
		TextSpanOptions rendererOptions = new TextSpanOptions();
		rendererOptions.text = this.text;
		rendererOptions.backgroundColor = this.backgroundColor;
		rendererOptions.textAppearance = this.textAppearance;
		rendererOptions.textSize = this.textSize;
		rendererOptions.textColor = this.textColor;
		rendererOptions.paddingHorizontal = this.paddingHorizontal;
		rendererOptions.paddingVertical = this.paddingVertical;
		return rendererOptions;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof TextSpanOptions))
			return false;

		TextSpanOptions other = (TextSpanOptions) o;
		if (!Objects.equals(this.text, other.text))
			return false;
		if (this.backgroundColor != other.backgroundColor)
			return false;
		if (this.textAppearance != other.textAppearance)
			return false;
		// The size is compared as an exact float, with no rounding.
		if (this.textSize != other.textSize)
			return false;
		if (this.textColor != other.textColor)
			return false;
		if (this.paddingHorizontal != other.paddingHorizontal)
			return false;
		if (this.paddingVertical != other.paddingVertical)
			return false;

		return true;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		result = 31 * result + (text == null ? 0 : text.hashCode());
		result = 31 * result + backgroundColor;
		result = 31 * result + textAppearance;
		// floatToIntBits turns the float size into an int for hashing; for example, 12.0f
		// contributes its IEEE 754 bit pattern.
		result = 31 * result + Float.floatToIntBits(textSize);
		result = 31 * result + textColor;
		result = 31 * result + paddingHorizontal;
		result = 31 * result + paddingVertical;
		return result;
	}
}

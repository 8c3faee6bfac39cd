/*
 * A dialog field whose dialog is a date slider. createSlider builds a default DateSlider, applies
 * the base class's configuration and registers this field for date changes, and createDialog asks
 * that slider for its dialog.
 */
package de.rendavia.mticket.view.field;

import de.rendavia.mticket.view.dateslider.DateSlider$DateChangeListener;
import android.app.Dialog;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.dateslider.DateSlider;

public final class DateSliderDateField extends SliderDialogField {
   public DateSliderDateField(final LayoutFieldView layoutFieldView) {
      super(layoutFieldView, (byte)0);
   }

   @Override
   public final Dialog createDialog() {
      return this.getSlider().createDialog(this.getContext());
   }

   @Override
   protected final DateSlider createSlider() {
      DateSlider slider = DateSlider.createDefault();
      this.configureSlider(slider);
      slider.setDateChangeListener((DateSlider$DateChangeListener) this);
      return slider;
   }
}

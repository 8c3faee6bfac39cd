package de.rendavia.mticket.view.field;

import android.text.TextUtils;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.dateslider.DateSlider;
import de.rendavia.mticket.view.dateslider.DateSlider$DateChangeListener;
import de.rendavia.mticket.view.dateslider.DateSlider$TitleProvider;
import de.rendavia.mticket.view.validator.DateFormats;

import java.text.ParseException;
import java.util.Calendar;

/**
 * A dialog field whose dialog is a DateSlider: the date picked there becomes the field's value
 * ("yyyy-MM-dd"). The content's "date_min" and "date_max" ("yyyy-MM-dd") bound the slider.
 */
public abstract class SliderDialogField extends DialogField implements DateSlider$DateChangeListener, DateSliderField {
    private DateSlider slider;
    private String title;

    public SliderDialogField(LayoutFieldView layoutFieldView, byte marker) {
        super(layoutFieldView, marker);
    }

    protected abstract DateSlider createSlider();

    public final DateSlider getSlider() {
        if (slider == null) {
            slider = createSlider();
            slider.refresh();
        }
        return slider;
    }

    /** Applies the field's bounds and its current value to slider. */
    protected final void configureSlider(DateSlider slider) {
        try {
            if (getAttribute().getContent().has("date_min")) {
                slider.setMinDate(DateFormats.dateFormat.parse(getAttribute().getContent().get("date_min").getAsString()));
            }
            if (getAttribute().getContent().has("date_max")) {
                slider.setMaxDate(DateFormats.dateFormat.parse(getAttribute().getContent().get("date_max").getAsString()));
            }
        } catch (ParseException e) {
            // an unreadable bound does not limit
        }
        if (title != null) {
            slider.setTitleProvider(titleProvider(title));
        }
    }

    @Override
    public String getValue() {
        return getStoredValue();
    }

    @Override
    public void onDateChanged(Calendar date) {
        setValue(date != null ? DateFormats.dateFormat.format(date.getTime()) : null);
        applyValue();
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
        if (slider != null) {
            slider.setTitleProvider(titleProvider(title));
        }
    }

    /** Shows title on the slider; an empty title shows none. */
    private static DateSlider$TitleProvider titleProvider(final String title) {
        return TextUtils.isEmpty(title) ? null : new DateSlider$TitleProvider() {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }
}

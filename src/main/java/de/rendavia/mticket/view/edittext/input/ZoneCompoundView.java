/*
 * Groups several ZoneField inputs into one widget that collects a list of zone values. setup
 * builds the fields, in one row for up to four or in centered rows of four otherwise, and routes
 * each field's validation and editor-action callbacks back here. Each field change re-runs
 * validate, which reports to the ZoneListener. setText and setValues spread deduplicated values
 * over the fields, and getValueString reads them back in the same form, so setup must run first to
 * create the fields.
 */
package de.rendavia.mticket.view.edittext.input;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.edittext.ValidationListener;
import de.rendavia.mticket.view.field.FieldListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public final class ZoneCompoundView extends LinearLayout implements TextView.OnEditorActionListener, ValidationListener, FieldListener {

	private static final String TAG = "ZoneCompoundView";
	/**
	 * Fields in input order; in the multi-row layout, field i sits in row i / 4.
	 */
	private final List<ZoneField> editTexts;
	private int fieldCount = 0;
	/**
	 * Count of in-range values validate requires; fields at index minFilled and above get the
	 * optional hint.
	 */
	private int minFilled = 0;
	private int minLength = 0;
	/**
	 * Inclusive length bounds per value; a maxLength of 0 makes validate report valid and
	 * getFilledValues return every field.
	 */
	private int maxLength = 0;
	private ZoneListener listener;
	/**
	 * Set only by the multi-row branch of setup; onMeasure uses it to find the last row.
	 */
	private int rowCount = 0;

	public ZoneCompoundView(final Context context) {
		super(context);
        this.editTexts = new ArrayList<>();
		setWillNotDraw(false);
		setLayoutParams(createLayoutParams());
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Weight 1 makes fields sharing a horizontal row split its width equally.
	 */
	private static LinearLayout.LayoutParams createLayoutParams() {
		final LinearLayout.LayoutParams ret = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ret.weight = 1.0f;
		return ret;
	}

	public void setListener(final ZoneListener listener) {
		this.listener = listener;
	}

	/**
	 * Fixes each field of the last row to the first field's width, so a short row is not
	 * stretched: with 6 fields and rowCount 2 the loop covers indices 4 and 5. getWidth returns
	 * the width of the last layout pass, so it is 0 before the first layout.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (editTexts.size() > 0) {
			if (rowCount > 0) {
				// fields of the last row get the width of the first field
				final int firstMeasuredWidth = editTexts.get(0).getWidth();
				for (int i = (rowCount - 1) << 2; i < Math.min(rowCount << 2, fieldCount); i++) {
                    if (i >= 0 && i < editTexts.size()) {
                        final LinearLayout.LayoutParams p = createLayoutParams();
                        p.width = firstMeasuredWidth;
                        editTexts.get(i).setLayoutParams(p);
                    }
				}
			}
		}
	}

	/**
	 * Rebuilds all fields and removes earlier child views, so calling it again reconfigures the
	 * widget.
	 */
	public void setup(final Window window, final int minFilled, final int fieldCount, final int minLength, final int maxLength,
			final String inputType) {
		this.minFilled = minFilled;
		this.fieldCount = fieldCount;
		this.maxLength = maxLength;
		this.minLength = minLength;
		validate();
		editTexts.clear();
		removeAllViews();

		if (this.fieldCount <= 4) {
            // up to 4 fields in a single row
            setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < this.fieldCount; i++) {
                final ZoneField newField = new ZoneField(getContext());
                newField.setWindow(window);
                newField.setLayoutParams(createLayoutParams());
                newField.setValidationListener(this);
                newField.getAutoCompleteView().setOnEditorActionListener(this);
                newField.setConfig(minLength, maxLength, inputType);
                // With minFilled 2 and 4 fields, fields 2 and 3 are marked optional.
                if (i >= minFilled) {
                    newField.showOptionalHint();
                }
                editTexts.add(i, newField);
                addView(newField, i);
            }
        } else {
            // more than 4 fields, laid out in several rows
            setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < this.fieldCount; i++) {
                final ZoneField newField = new ZoneField(getContext());
                newField.setWindow(window);
                newField.setLayoutParams(createLayoutParams());
                newField.setValidationListener(this);
                newField.getAutoCompleteView().setOnEditorActionListener(this);
                newField.setConfig(minLength, maxLength, inputType);
                newField.setGravity(Gravity.CENTER);
                if (i >= minFilled) {
                    newField.showOptionalHint();
                }
                editTexts.add(i, newField);
            }
            // rows with up to 4 fields
            rowCount = (int) Math.ceil(((double) this.fieldCount) / 4.0);
            // With 10 fields, rowCount is ceil(10 / 4) = 3 and the rows hold indices 0–3, 4–7 and
            // 8–9.
            for (int i = 0; i < rowCount; i++) {
                final LinearLayout row = new LinearLayout(getContext());
                final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rowParams.gravity = Gravity.CENTER_HORIZONTAL;
                row.setLayoutParams(rowParams);
                for (int j = i << 2; j < Math.min((i + 1) << 2, this.fieldCount); j++) {
                    if (j >= 0 && j < editTexts.size()) {
                        row.addView(editTexts.get(j));
                    }
                }
                addView(row);
            }
        }

	}

    /**
     * Empty fields are skipped, so the result does not tell which field a value came from.
     */
    private List<String> getEnteredValues() {
        final List<String> tmp = new ArrayList<>();
        if (editTexts.size() > 0) {
            for (final ZoneField zoneField : editTexts) {
                if (zoneField.getText().length() > 0) {
                    tmp.add(zoneField.getText().toString());
                }
            }
        }

        return tmp;
    }

    /**
     * Out-of-range indexes are ignored. The validation listener is detached around setText and
     * restored after, so this view's onValid and onInvalid are not reached through it during a
     * programmatic fill.
     */
    private void fillField(final int index, final String value) {
        if (editTexts.size() > index) {
            editTexts.get(index).setValidationListener(null);
            editTexts.get(index).setText(value);
            editTexts.get(index).setValidationListener(this);
        }
	}

	private void clearFields() {
		for (int i = 0; i < editTexts.size(); i++) {
			fillField(i, null);
		}
	}

	/**
     * @brief normalizes a list of string values by removing duplicates and sorting them if the backend requests this
     * @param values list of string values
     * @return list of normalized values
     */
	public static List<String> normalizeValues(final List<String> values) {
		if (values == null) {
			return new ArrayList<>();
		}
		BackendManager.getInstance();
		// LinkedHashSet drops repeats but keeps first-seen order: ["3", "1", "3"] becomes ["3",
		// "1"], or ["1", "3"] when sorting is enabled. Sorting compares strings, so "10" precedes
		// "9".
		final LinkedHashSet<String> hashSet = new LinkedHashSet<>(values);
		final List<String> ret = new ArrayList<>(hashSet);
		if (BackendManager.getInstance().isSortingEnabled()) {
			Collections.sort(ret);
		}
		return ret;
	}

	private void focusNextEmpty(final String input) {
		// Acts only once the edited field is full; focus goes to the first empty field in list
		// order, which may lie before the current one, and stays put if none is empty.
		if (input.length() == this.maxLength) {
            for (int i = 0; i < editTexts.size(); i++) {
                final ZoneField editText = editTexts.get(i);
                if (editText.getText().length() == 0) {
                    editTexts.get(i).requestFocus();
                    break;
                }
            }
        }
	}

	public void validate() {
		if (this.listener != null) {
			if (fieldCount <= 0) {
				this.listener.onEmpty();
				this.listener.onInvalid();
			} else {
				this.listener.onValidating();
                final List<String> values = getEnteredValues();

                int countValid = 0;
                int countInvalid = 0;
                for (int i = 0; i < values.size(); i++) {
                    final String string = values.get(i);
                    // Example: minLength 3, maxLength 5, minFilled 2 and entries "123", "4567",
                    // "12" give countValid 2 and countInvalid 1, so onInvalid is reported; with
                    // maxLength 0 onValid is reported whatever the counts.
                    if (string.length() <= this.maxLength && string.length() >= this.minLength) {
                        countValid++;
                    } else {
                        if (string.length() > 0) {
                            countInvalid++;
                        }
                    }
                }
                if (this.maxLength != 0 && (countValid < this.minFilled || countInvalid != 0)) {
                    this.listener.onInvalid();
                } else {
                    this.listener.onValid();
                }
			}
		}
	}

	public void setValues(final List<String> numbers, final boolean normalized) {
        clearFields();

        List<String> values = numbers;
		if (!normalized) {
			values = normalizeValues(values);
		}

		// With exactly two fields and more values, the second field is overwritten with the last
		// value, so ["1", "2", "3"] shows as "1" and "3".
		if (editTexts.size() < values.size()) {
			for (int i = 0; i < editTexts.size(); i++) {
				fillField(i, values.get(i));
			}
			if (editTexts.size() == 2) {
				fillField(1, values.get(values.size() - 1));
			}
		} else {
			clearFields();
			for (int i = 0; i < editTexts.size(); i++) {
				// Empty strings, such as the one "1,,2" yields, are skipped and leave their field
				// blank.
				if (values.size() > i && values.get(i).length() > 0) {
					fillField(i, values.get(i));
				}
			}
		}
	}

	@Override
	public void setText(final String values) {
		if (values == null) {
			setValues(new ArrayList<String>(), true);
		} else {
			// Parts are trimmed, then normalized: "5, 3,5" becomes ["5", "3"].
			final String[] splits = values.split(",");
			for (int i = 0; i < splits.length; i++) {
				splits[i] = splits[i].trim();
			}
			setValues(Arrays.asList(splits), false);
		}
	}

	public String getValueString() {
		final List<String> list = normalizeValues(getEnteredValues());
		// Writes the normalized list back, so reading the value also dedupes and may reorder what
		// the user sees.
		setValues(list, true);
		final String containerText = list.toString();
		// List.toString gives "[a, b]"; stripping the brackets yields "a, b", and an empty list
		// yields an empty string.
		return containerText.substring(1, containerText.length() - 1);
	}

	/**
	 * Unlike getEnteredValues, keeps every field whose length is in range, empty ones too when
	 * minLength is 0, without deduplicating or sorting.
	 */
	public ArrayList<String> getFilledValues() {
		final ArrayList<String> ret = new ArrayList<>();
		if (editTexts != null && editTexts.size() > 0) {
			for (final ZoneField zoneField : editTexts) {
				final String value = zoneField.getText().toString();
				if (value.length() <= this.maxLength && value.length() >= this.minLength || this.maxLength == 0) {
					ret.add(zoneField.getText().toString());
				}
			}
		}
		return ret;
	}

	/**
	 * Valid and invalid edits take the same path: advance focus when the field is full, then
	 * re-validate the whole group.
	 */
	@Override
	public void onValid(final String input) {
		focusNextEmpty(input);
		validate();
	}

	@Override
	public void onInvalid(final String input) {
		focusNextEmpty(input);
		validate();
	}

	@Override
	public View asView() {
		return this;
	}

	@Override
	public void moveCursorToEnd() {
		if (editTexts != null && editTexts.size() > 0) {
			editTexts.get(0).moveCursorToEnd();
		}
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

		// Done, Next and IME_NULL (sent for the Enter key) all submit; returning true marks the
		// action as handled.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT) {
			LogCat.v(TAG, "onEditorAction actionId " + actionId);
			this.listener.onSubmit();
			return true;
		}

		return false;
	}
}

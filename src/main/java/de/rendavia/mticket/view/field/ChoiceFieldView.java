/*
 * Builds its choices once from the content and keeps the selection as comma-joined keys. While a
 * dialog is open, pending holds one flag per choice, and getValue builds the key list from those
 * flags, so the value reflects the dialog's picks until pending is cleared. setHolderValue turns
 * keys back into labels for display. onClick drops pending and the dialog after any button except
 * a positive one on a keep_open field.
 */
package de.rendavia.mticket.view.field;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.timetable.R;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.choice.FieldChoice;
import de.rendavia.mticket.view.holder.BaseFieldHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A choice from the content's "choices" ({"key": "label", ...}, or a list of {"key", "value",
 * "semester_type_id"}), picked in a dialog; content type "multichoice" allows several, kept as the
 * keys joined with ",". The field shows the labels and sends the keys.
 */
public class ChoiceFieldView extends DialogField {
    private List<FieldChoice> choices;
    /**
     * One flag per entry of getChoices, in the same order; null while no dialog is open, which
     * makes getValue return the stored value.
     */
    private boolean[] pending;

    public ChoiceFieldView(LayoutFieldView layoutField) {
        super(layoutField);
    }

    protected boolean isMultiChoice() {
        JsonElement type = getAttribute().getContent().get("type");
        return type != null && "multichoice".equals(type.getAsString());
    }

    /** The choices in the order the backend gave them. */
    public List<FieldChoice> getChoices() {
        // Parsed once and cached; a missing "choices", or one that is neither object nor array,
        // gives an empty list.
        if (choices == null) {
            choices = new ArrayList<>();
            JsonElement json = getAttribute().getContent().get("choices");
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    choices.add(new FieldChoice(e.getKey(), e.getValue().getAsString()));
                }
            } else if (json != null && json.isJsonArray()) {
                for (JsonElement e : (JsonArray) json) {
                    JsonObject o = e.getAsJsonObject();
                    String key = o.get("key").getAsString();
                    // Array entries without "value" use their key as label; without
                    // "semester_type_id" the id is 0.
                    String value = o.has("value") ? o.get("value").getAsString() : key;
                    int semester = o.has("semester_type_id") ? o.get("semester_type_id").getAsInt() : 0;
                    choices.add(new FieldChoice(key, value, null, semester));
                }
            }
        }
        return choices;
    }

    private List<String> selectedKeys(String value) {
        // Null or "" gives no keys; "a,c" gives the keys "a" and "c".
        return value == null || value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split(","));
    }

    /** The keys picked in the open dialog; the stored value while no dialog is open. */
    @Override
    public String getValue() {
        if (pending == null) {
            return getStoredValue();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pending.length; i++) {
            if (pending[i]) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(getChoices().get(i).getKey());
            }
        }
        // With choices a, b, c and flags false, true, true this yields "b,c"; no flag set gives
        // null rather than "".
        return sb.length() > 0 ? sb.toString() : null;
    }

    @Override
    protected void setHolderValue(BaseFieldHolder holder, String value, int state) {
        StringBuilder labels = new StringBuilder();
        // Labels follow choice order, not stored order; keys that match no choice are dropped, so
        // an unknown stored value shows as empty text.
        List<String> keys = selectedKeys(value);
        for (FieldChoice choice : getChoices()) {
            if (keys.contains(choice.getKey())) {
                if (labels.length() > 0) {
                    labels.append(", ");
                }
                labels.append(choice.getDisplayText());
            }
        }
        super.setHolderValue(holder, labels.toString(), state);
    }

    @Override
    public Dialog createDialog() {
        List<FieldChoice> list = getChoices();
        String[] labels = new String[list.size()];
        // Each new dialog starts from the stored selection, not from earlier pending flags.
        pending = new boolean[list.size()];
        List<String> keys = selectedKeys(getStoredValue());
        // Index of the first preselected choice for the single-choice list; -1 preselects none.
        int checked = -1;
        for (int i = 0; i < list.size(); i++) {
            labels[i] = list.get(i).getDisplayText();
            pending[i] = keys.contains(list.get(i).getKey());
            if (pending[i] && checked < 0) {
                checked = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(getAttribute().getLabel());
        if (isMultiChoice()) {
            // The dialog is given the pending array itself, and each toggle writes into it.
            builder.setMultiChoiceItems(labels, pending, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    pending[which] = isChecked;
                }
            });
            builder.setPositiveButton(R.string.dialog_set, this);
        } else {
            builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only one flag may be set, so the others are cleared before the tapped one is
                    // marked.
                    java.util.Arrays.fill(pending, false);
                    pending[which] = true;
                    // a single choice is taken at once: -5 commits, dismisses and applies it
                    ChoiceFieldView.this.onClick(dialog, -5);
                }
            });
        }
        builder.setNegativeButton(R.string.dialog_cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        super.onClick(dialogInterface, which);
        // -1 is DialogInterface.BUTTON_POSITIVE; pending and the dialog survive only when that
        // button was pressed on a keep_open field, so any other button, including the -5 of a
        // single-choice tap, ends the dialog.
        if (which != -1 || !isKeepOpen()) {
            pending = null;
            resetDialog();
        }
    }
}

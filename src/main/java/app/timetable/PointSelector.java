package app.timetable;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.allavan.uptrade.android.fahrinfo.view.inputview.PointRowListener;

/**
 * The point input step: a text field for a place's name that holds the chosen location. Typing
 * drops the chosen location; the keyboard's search key submits the input, in mode 1 as a point
 * handed to the listener, otherwise to the task.
 */
public class PointSelector extends ProgressStep implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {
    static final int REQUEST_LOCATION_PERMISSION = 5555;

    private PointSelector owner = this;
    private PointRowListener listener;
    private String tabKey;
    private int mode;
    private String text = "";
    private MapLocation location;
    private EditText inputView;
    private boolean settingText;

    public PointSelector() {
    }

    /** The selector told of text changes. */
    public final void setOwner(PointSelector owner) {
        this.owner = owner;
    }

    public final void setListener(PointRowListener listener) {
        this.listener = listener;
    }

    public final void setTabKey(String key) {
        this.tabKey = key;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void attachView(View root) {
        inputView = root.findViewById(R.id.input_point);
        inputView.addTextChangedListener(this);
        inputView.setOnEditorActionListener(this);
        View locationButton = root.findViewById(R.id.btn_location);
        if (locationButton != null) {
            locationButton.setOnClickListener(this);
        }
        refresh();
    }

    @Override
    protected void detachView(View root) {
        if (inputView != null) {
            inputView.removeTextChangedListener(this);
            inputView.setOnEditorActionListener(null);
            inputView = null;
        }
    }

    public final View getInputView() {
        return inputView;
    }

    /** Shows the current text in the field again. */
    public final void refresh() {
        if (inputView != null && !text.equals(inputView.getText().toString())) {
            settingText = true;
            inputView.setText(text);
            inputView.setSelection(text.length());
            settingText = false;
        }
    }

    public final void resume() {
        refresh();
        if (inputView != null) {
            inputView.requestFocus();
        }
    }

    /**
     * Sets a typed text; with submit the input is submitted at once.
     */
    public final void setSearchText(String text, boolean submit) {
        this.text = text == null ? "" : text;
        this.location = null;
        refresh();
        if (submit) {
            submit();
        }
    }

    public final void setLocation(MapLocation location) {
        this.location = location;
        this.text = location == null || location.getName() == null ? "" : location.getName();
        refresh();
    }

    /**
     * The chosen location, or one named by the typed text when none is chosen.
     */
    public final MapLocation getSelectedLocation() {
        if (location != null) {
            return location;
        }
        return new BasicMapLocation(text);
    }

    public final void clear() {
        location = null;
        text = "";
        refresh();
    }

    public final boolean hasInput() {
        return text.trim().length() > 0;
    }

    public final StationFilter getFilter() {
        return new StationFilter(text);
    }

    /** Chooses the device's position and submits it. */
    public final void requestLocation() {
        setLocation(new CurrentLocation());
        submit();
    }

    /** Told of each typed change; a text that is no longer the chosen location's name drops it. */
    public void onTextChanged(CharSequence s) {
        String typed = s.toString();
        if (location != null && !typed.equals(location.getName())) {
            location = null;
        }
        text = typed;
    }

    private void submit() {
        if (mode == 1 && listener != null) {
            listener.onClick(new Point(getSelectedLocation()));
        } else if (getTask() != null) {
            getTask().submit();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (hasInput()) {
            submit();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else if (listener instanceof Fragment) {
            ((Fragment) listener).requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (!settingText) {
            owner.onTextChanged(s);
        }
    }
}

/*
 * Shows an empty screen that is open without authentication. The click and checked-change
 * callbacks are implemented with no behavior, and the view is the empty_layout resource.
 */
package de.rendavia.mticket.debug;

import app.timetable.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import de.rendavia.mticket.TickeosBaseFragment;


public class DebugOptionsFragment extends TickeosBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @Override
    public boolean isAuthenticationRequired() {
        // Returning false lets the base fragment show this screen without a logged-in user.
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.empty_layout, container, false);
    }
}

/*
 * Shows one recorded event entry as text and lets the user send that text by email. The entry
 * travels in the fragment arguments as a Parcelable: the one-argument constructor stores it,
 * onCreate reads it back into invocation, and onCreateView and onClick each render it with
 * appendTo into a fresh StringBuilder.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import app.timetable.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.util.AppInfoUtils;
import de.rendavia.mticket.log.invocation.EventEntry;


public class InvocationFragment extends TickeosBaseFragment implements View.OnClickListener {

    /**
     * Prefixed with the class name so the key cannot clash with other keys in the arguments
     * bundle.
     */
    private static final String ARG_INVOCATION = InvocationFragment.class.getName() + ".INVOCATION";

    private EventEntry invocation;

    /**
     * Used when the framework re-creates the fragment; the entry then comes from the saved
     * arguments instead of a constructor call.
     */
    public InvocationFragment() {
    }

    public InvocationFragment(final EventEntry invocationLog) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOCATION, invocationLog);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView and onClick both rely on this having run and on the arguments holding an
        // entry.
        invocation = getArguments().getParcelable(ARG_INVOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tickeos_fragment_invocation, container, false);

        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        view.findViewById(R.id.btn_send).setOnClickListener(this);

        StringBuilder sb = new StringBuilder();
        invocation.appendTo(sb);
        textView.setText(sb);
        return view;
    }

    @Override
    public void onClick(View v) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppInfoUtils.getAppName(getActivity()) + " log");
        StringBuilder sb = new StringBuilder();
        invocation.appendTo(sb);
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.btn_send)));
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected void setupNavigation() {

    }
}

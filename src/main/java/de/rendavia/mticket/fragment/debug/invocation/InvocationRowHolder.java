/*
 * Caches the four text views of an invocation row so binding does not repeat findViewById, and
 * applies one typeface style to all four.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import app.timetable.R;
import android.view.View;
import android.widget.TextView;


final class InvocationRowHolder {
    final TextView timeView;
    final TextView methodView;
    final TextView argsView;
    final TextView resultView;

    public InvocationRowHolder(final View convertView) {
        timeView = (TextView) convertView.findViewById(R.id.tv_time);
        methodView = (TextView) convertView.findViewById(R.id.tv_method);
        argsView = (TextView) convertView.findViewById(R.id.tv_args);
        resultView = (TextView) convertView.findViewById(R.id.tv_result);
    }

    /**
     * A null typeface makes each TextView use the default family in the requested style, e.g.
     * Typeface.BOLD.
     */
    public final void setTypefaceStyle(final int style) {
        timeView.setTypeface(null, style);
        methodView.setTypeface(null, style);
        argsView.setTypeface(null, style);
        resultView.setTypeface(null, style);
    }
}

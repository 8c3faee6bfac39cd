/*
 * Shows the bundle's HTML imprint as styled text. If the file cannot be read, it logs the failure
 * and shows a not-found message.
 */
package app.timetable;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * Start screen of the imprint tab: the imprint text (HTML) of the resource bundle.
 */
public class ImprintTextFragment extends BaseTabFragment {
    static final String IMPRINT_FILE = "imprint.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_imprint, container, false);
        TextView text = v.findViewById(R.id.tv_content);
        try {
            // Html.fromHtml turns the markup into spans, so links and formatting appear in the
            // TextView.
            text.setText(Html.fromHtml(ResourceCache.getInstance().getText(IMPRINT_FILE)));
        } catch (ResourceException e) {
            // The failure is logged, and the screen still opens with an error text instead of the
            // imprint.
            Logger.error("ImprintTextFragment", e);
            text.setText(R.string.error_not_found);
        }
        return v;
    }
}

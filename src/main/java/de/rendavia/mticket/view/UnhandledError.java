/*
 * Pairs an error detail with the field view it belongs to, if any, and joins a list of such errors
 * into one newline-separated text for display.
 */
package de.rendavia.mticket.view;

import android.text.TextUtils;

import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.view.field.BaseFieldView;

import java.util.Iterator;
import java.util.List;

public final class UnhandledError {
    private BaseFieldView viewType;
    private ErrorDetail error;

    public UnhandledError(ErrorDetail error) {
        this(null, error);
    }

    public UnhandledError(BaseFieldView viewType, ErrorDetail error) {
        this.viewType = viewType;
        this.error = error;
    }

    /**
     * Each entry becomes "Label: message", or just the message when there is no view or the label
     * is empty; the final newline is cut, so errors for "Email" with "invalid" and a viewless
     * "timeout" give "Email: invalid\ntimeout", and an empty list gives "".
     */
    public static String formatErrors(List<UnhandledError> errors) {
        if (errors.size() <= 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            Iterator iterator = errors.iterator();

            while(iterator.hasNext()) {
                UnhandledError unhandledError = (UnhandledError)iterator.next();
                if (unhandledError.viewType != null) {
                    String name = unhandledError.viewType.getAttribute().getLabel();
                    if (!TextUtils.isEmpty(name)) {
                        sb.append(name);
                        sb.append(": ");
                    }
                }

                sb.append(unhandledError.error.getMessage());
                sb.append("\n");
            }

            sb.setLength(sb.length() - 1);
            return sb.toString();
        }
    }

    @Override
    public final String toString() {
        return "UnhandledError{viewType=" + this.viewType + " " + "error=" + this.error + "}";
    }
}

package de.rendavia.mticket.model.error;

import java.util.Map;

/**
 * One button of a server-sent error dialog: "action" buttons carry an "identifier" param,
 * "cancel" buttons only close the dialog.
 */
public class ErrorAction {
    private String title;
    private String type;
    private Map<String, Object> params;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}

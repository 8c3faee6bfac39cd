package de.rendavia.mticket.model.error;

import java.util.ArrayList;
import java.util.List;

/**
 * The "dialog" object of a server error answer: the message to show and its buttons.
 */
public class ErrorDialogInfo {
    private String message;
    private List<ErrorAction> actions = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public List<ErrorAction> getActions() {
        return actions;
    }
}

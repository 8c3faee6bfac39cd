package de.rendavia.mticket.view.revoke;

import com.google.gson.JsonObject;

import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * Extra behaviour of a display field: what a click on it does and what it adds to the JSON built
 * for it.
 */
public abstract class FieldBehavior {

    public abstract void showRevokeDialog(BaseFieldView viewType);

    public abstract void putJsonValue(BaseFieldView viewType, JsonObject jsonObject,
            boolean ignoreLocalErrors, boolean forFavorite);
}

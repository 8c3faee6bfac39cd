/*
 * Shows a read-only text field together with an icon that loads in the background. createView
 * inflates the icon layout and stores the image view. It then asks the library manager to load the
 * resource named by the "icon_resource_identifier" content key, and binds the text through the
 * inherited bindField. onStreamReady later turns the stream into a drawable for that image view.
 * onDetach cancels the requests registered for this view before the parent detaches it.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.internal.ResourceStreamCallback;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;

import java.io.InputStream;

public final class ViewTypeDisplayIcon extends ViewTypeDisplayText implements ResourceStreamCallback {

    /**
     * Set in createView before any load starts, so onStreamReady always has a view to draw into.
     */
    private   ImageView mIcon;

    public ViewTypeDisplayIcon(LayoutFieldView parentView) {
        super(parentView);
    }

    @Override
    protected final BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {

        JsonObject json = getAttribute().getContent();
        JsonElement item = json.get("icon_resource_identifier");

        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_display_icon, getLayoutField(), false);
        mIcon = parent.findViewById(R.id.img_icon);

        // With a missing or JSON-null identifier no request starts and the icon is cleared.
        if (!GsonProvider.isNullOrJsonNull(item)) {
            String iconFileName = item.getAsString();
            // The view registers itself as the callback, so the image only arrives later through
            // onStreamReady.
            TickeosLibraryManager.loadResourceStream(getContext(), this, iconFileName, this);
        } else {
            mIcon.setImageDrawable(null);
        }
        TextInputHolder holder = new TextInputHolder(parent);
        bindField(holder, attribute);
        return holder;
    }

    @Override
    public final void onDetach() {
        TickeosLibraryManager.cancelResourceRequests(this);
        super.onDetach();
    }

    @Override
    public final void onStreamReady(@Nullable InputStream inputStream) {
        // A null stream leaves the icon as it was.
        if (inputStream != null) {
            // Drawable.createFromStream returns null when decoding fails, and
            // setImageDrawable(null) then clears the icon.
            Drawable d = Drawable.createFromStream(inputStream, "");
            mIcon.setImageDrawable(d);
        }
    }

}

/*
 * Shows the image named by an attribute's "resource_identifier" and lets nested image fields
 * override it. A nested instance draws nothing: onActivate and onDeactivate only dispatch
 * IMAGE_CHANGED or IMAGE_REMOVED events carrying its identifier. A top-level instance listens for
 * these, keeps the announced identifiers as a stack and shows the latest, falling back to its own.
 * Images are read through TickeosLibraryManager.openResourceStream; when that yields nothing,
 * onImageLoaded and onUpdateFinished supply the image after a download.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.view.FieldEvent;
import de.rendavia.mticket.view.FieldEventListener;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.BasicFieldHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageFieldView extends BaseFieldView implements ImageCallback, FieldEventListener {

	/**
	 * Event actions and extra key nested instances use to announce or withdraw their identifier.
	 */
	public static final String ACTION_IMAGE_CHANGED = ImageFieldView.class.getName() + ".IMAGE_CHANGED";
    public static final String EXTRA_IDENT = ImageFieldView.class.getName() + ".IDENT";
	public static final String ACTION_IMAGE_REMOVED = ImageFieldView.class.getName() + ".IMAGE_REMOVED";

	private ImageView imageView;

	/**
	 * Identifier shown or awaited; onImageLoaded only accepts a download whose key matches it.
	 */
	@Nullable
	private String currentIdent;
	/**
	 * Set only after a drawable decodes; while null, refreshImage does not hide the view and
	 * onUpdateFinished retries loading.
	 */
	private String loadedIdent;
	/**
	 * Parallel lists: identifiers.get(i) was announced by changedFields.get(i), and removeField
	 * drops both entries together. Created only by a top-level onActivate.
	 */
	private ArrayList<BaseFieldView> changedFields;
	private ArrayList<String> identifiers;

	public ImageFieldView(final LayoutFieldView layoutFieldView) {
		super(layoutFieldView, false);
	}

	@Override
	protected BaseFieldHolder createView(final LayoutInflater inflater, final Attribute layoutFieldView) {
		final View layoutView = inflater.inflate(R.layout.tickeos_layoutfield_image, getContainerView(), false);
		imageView = (ImageView) layoutView.findViewById(R.id.imageview);
		return new BasicFieldHolder((ViewGroup) layoutView);
	}

	@Override
	protected void onViewBound(final BaseFieldHolder viewHolder) {

	}

	@Override
	public void onActivate() {
		super.onActivate();
        currentIdent = getResourceIdentifier();
        // Nested instances return here, never registering listeners or creating the lists.
        if (getLayoutField().isNested()) {
            final FieldEvent fieldEvent = new FieldEvent(ACTION_IMAGE_CHANGED);
            fieldEvent.ensureExtras().putString(EXTRA_IDENT, currentIdent);
            dispatchEvent(fieldEvent);
			return;
        }
		getLayoutField().addFieldEventListener(this);
		TickeosLibraryManager.addResourceListener(this);

		changedFields = new ArrayList<>();
		identifiers = new ArrayList<>();

		refreshImage();
	}

	@Override
	public void onDeactivate() {

        // Mirrors onActivate: nested instances withdraw their identifier, top-level ones
        // unregister.
        if (getLayoutField().isNested()) {
            final FieldEvent fieldEvent = new FieldEvent(ACTION_IMAGE_REMOVED);
            fieldEvent.ensureExtras().putString(EXTRA_IDENT, currentIdent);
            dispatchEvent(fieldEvent);
        } else {
            TickeosLibraryManager.removeResourceListener(this);
            getLayoutField().removeFieldEventListener(this);
        }

		super.onDeactivate();
	}

	@Override
	public void putJsonValue(final JsonObject jsonObject, final boolean isDialog, final boolean isListing) {

	}

	@Override
	public void onEvent(final FieldEvent event) {
		if (ACTION_IMAGE_CHANGED.equals(event.getAction())) {
			// Removing first moves a field that announces again to the top instead of listing it
			// twice: A sends "x", B sends "y" (shows "y"), A sends "z" (shows "z"), A is removed
			// (shows "y").
			removeField(event.getTarget());
			identifiers.add(event.getExtras().getString(EXTRA_IDENT));
			changedFields.add(event.getTarget());
			if (isActive()) {
				refreshImage();
			}
		} else if (ACTION_IMAGE_REMOVED.equals(event.getAction())){
			removeField(event.getTarget());
			if (isActive()) {
				refreshImage();
			}
		}
	}

	private void removeField(BaseFieldView target) {
		int i = changedFields.indexOf(target);
		if (i >= 0) {
			changedFields.remove(i);
			identifiers.remove(i);
		}
	}

	/**
	 * Returns the value as text when it is a JSON primitive, and null when it is missing, JSON
	 * null, an object or an array.
	 */
	@Nullable
	private String getResourceIdentifier(){
		JsonObject params = getAttribute().getContent();
		final String identifier = "resource_identifier";
		JsonElement resourceElem = params.get(identifier);
		String resource = null;
		if (resourceElem instanceof JsonPrimitive) {
			resource = resourceElem.getAsString();
		}
		return resource;
	}

	private void refreshImage() {
		currentIdent = resolveIdentifier();
        // Hides the image only if one was shown before.
        if (currentIdent == null) {
            if (loadedIdent != null) {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            }
            return;
        }
        final InputStream is = TickeosLibraryManager.openResourceStream(getContext(), currentIdent);
        // A null stream leaves the current drawable in place; onImageLoaded can supply it later.
        if (is != null) {
            loadImage(currentIdent, is);
            try {
                is.close();
            } catch (final IOException e) {
                LogCat.e("ViewTypeImage", "IOException: " + e.getMessage());
            }
        }
	}

	private String resolveIdentifier() {
		// The most recently announced identifier wins over this field's own.
		if (identifiers.size() > 0) {
			return identifiers.get(identifiers.size() - 1);
		} else {
			return getResourceIdentifier();
		}
	}

	private void loadImage(final String ident, final InputStream stream) {
		LogCat.v("ViewTypeImage", "loadImageFromStream ident=" + ident + " stream=" + stream);
		final TypedValue value = new TypedValue();
		value.density = 0;
		Drawable d = Drawable.createFromResourceStream(null, value, stream, null);
		// A stream that fails to decode leaves the view and loadedIdent unchanged.
		if (d == null) {
			return;
		}
		LogCat.v("ViewTypeImage", "drawable.getIntrinsicHeight()=" + d.getIntrinsicHeight());
		imageView.setImageDrawable(d);
		imageView.setVisibility(View.VISIBLE);

		loadedIdent = ident;
	}

	@Override
	public void onImageLoaded(final ImageRequest resource, final File file) {
		LogCat.v("ViewTypeImage", "onResourceDownloaded resource=" + resource + " file=" + file);
		// Downloads for another identifier, or without a file, are ignored.
		if (currentIdent != null && currentIdent.equals(resource.getKey()) && file != null) {
            final String ident = currentIdent;
			try {
                final FileInputStream is = new FileInputStream(file);
                loadImage(ident, is);
                is.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpdateFinished(final boolean atLeastOneSuccess) {
		LogCat.v("ViewTypeImage", "onResourceDownloadFinished success=" + atLeastOneSuccess);
		// Refreshes only while nothing has been shown, so later successful batches do not trigger
		// another refresh.
		if (atLeastOneSuccess && loadedIdent == null) {
			refreshImage();
		}
	}
}

/*
 * Lets the user pick a photo and keeps it as the field's value. A tap on a changeable field opens
 * an image picker, and the result comes back through onActivityResult. loadPhoto decodes the
 * image, shrinks its longer edge to at most 600 pixels, compresses it as JPEG and stores it as a
 * base64 value. refreshPreview turns that value back into a bitmap in the preview, which only
 * exists after createView has run.
 */
package de.rendavia.mticket.view.field;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.timetable.R;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.BasicFieldHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A photo of the customer (for personalized tickets): a tap picks an image, which is scaled down,
 * kept as a base64 JPEG value and shown as preview.
 */
public final class PhotoFieldView extends BaseFieldView {
    /**
     * The request code for the picker; onActivityResult ignores results that carry any other code.
     */
    static final int REQUEST_PICK_PHOTO = 1;
    /**
     * The longest side, in pixels, that a stored photo may have.
     */
    private static final int MAX_EDGE = 600;
    /**
     * Set in createView; while it is null, refreshPreview does nothing.
     */
    private ImageView preview;

    public PhotoFieldView(LayoutFieldView layoutField) {
        super(layoutField, true);
    }

    @Override
    protected BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {
        // Passing the parent with attachToRoot false gives the view its layout params without
        // adding it; the holder is left to place it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_image, getLayoutField(), false);
        preview = view.findViewById(R.id.imageview);
        return new BasicFieldHolder(view);
    }

    @Override
    protected void onViewBound(BaseFieldHolder holder) {
        // A value may be held before the views exist, so it is shown as soon as they are bound.
        refreshPreview();
    }

    @Override
    protected void setHolderValue(BaseFieldHolder holder, String value, int state) {
        updateState(holder, value, state);
    }

    @Override
    protected void onFieldSelected(BaseFieldHolder holder) {
        if (isChangeable()) {
            // Any image from a content provider can be picked; fields that cannot be changed
            // ignore the tap.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, another request code or an empty result leaves the old value untouched.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                loadPhoto(data.getData());
                // The value is already set by loadPhoto; the preview is redrawn only when
                // validation passes.
                if (validate(true, null)) {
                    refreshPreview();
                }
            } catch (FileNotFoundException e) {
                // Both an unopenable source and an undecodable image end up here, and the value
                // stays as it was.
                LogCat.w("PhotoFieldView", "photo not found: " + data.getData());
            }
        }
    }

    /** Reads the image at source, scales it to at most 600 pixels a side and takes it as value. */
    public void loadPhoto(Uri source) throws FileNotFoundException {
        InputStream in = getContext().getContentResolver().openInputStream(source);
        Bitmap bitmap;
        try {
            // decodeStream returns null when the data is not an image; that case is handled below.
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // Closing in finally releases the stream even if decoding throws.
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing was written
            }
        }
        if (bitmap == null) {
            // Reporting "not an image" as FileNotFoundException lets the caller handle it the same
            // way as a missing file.
            throw new FileNotFoundException("no image: " + source);
        }
        // For a 1200x900 image, 600/1200 gives 0.5, so the result is 600x450. For a 400x300 image,
        // 600/400 gives 1.5, min caps it at 1, and the size is kept.
        float scale = Math.min(1f, (float) MAX_EDGE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG drops any transparency; quality 85 trades size against detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // NO_WRAP keeps the value on one line with no line breaks.
        setValue(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    /** Shows the photo the value holds. */
    public void refreshPreview() {
        if (preview == null) {
            return;
        }
        String value = getValue();
        if (value == null || value.isEmpty()) {
            preview.setImageDrawable(null);
            return;
        }
        try {
            // The DEFAULT decoder also reads the NO_WRAP output written by loadPhoto.
            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, so the preview then
            // shows nothing.
            preview.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (IllegalArgumentException e) {
            preview.setImageDrawable(null);
        }
    }
}

package de.rendavia.mticket.options.items;

import app.timetable.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.util.LocaleUtil;


/**
 * Base class for entries in the options list. The transient fields are excluded from
 * serialization, so the context, fragment and resolved strings must be set again on every restored
 * item.
 */
public abstract class BaseOptionItem {
    /**
     * Possible return values of getCheckboxState().
     */
    public static final int CHECK_NONE = 0;
    public static final int CHECK_UNCHECKED = 1;
    public static final int CHECK_CHECKED = 2;

    protected String type;
    protected String text;
    protected String info;
    protected String requiredBackend;
    protected String icon;
    /* Instance fields, not serialized */

    private transient Context mContext;
    private transient BaseOptionFragment mFragment;

    private transient CharSequence mResolvedText;
    private transient CharSequence mResolvedInfo;

    public abstract boolean isRequiredLicenceActive(final Backend backend);

    /**
     * By default the item is visible for every session auth type, including null.
     */
    public boolean isVisible(MobileShopAuthType sessionAuthType) {
        return true;
    }

    public abstract void onAction(BaseOptionFragment optionFragment);

    /**
     * Hook for subclasses to reload cached state, such as the checkbox value, before the item is
     * shown.
     */
    public void update() {
        // empty implementation
    }

    public void setOptionFragment(BaseOptionFragment fragment) {
        mFragment = fragment;
    }

    public BaseOptionFragment getOptionFragment() {
        return mFragment;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getType() {
        return type;
    }

    /**
     * Must run before getText/getInfo return localized values. Until then, or when resolution
     * yields null, the raw strings are returned.
     */
    public void resolveTextAndInfo(Resources res) {
        mResolvedText = LocaleUtil.resolveText(res, text);
        mResolvedInfo = LocaleUtil.resolveText(res, info);
    }

    public CharSequence getText() {
        return mResolvedText != null ? mResolvedText : text;
    }

    public CharSequence getInfo() {
        return mResolvedInfo != null ? mResolvedInfo : info;
    }

    public String getRequiredBackend() {
        return requiredBackend;
    }

    public void setRequiredBackend(String requiredBackend) {
        this.requiredBackend = requiredBackend;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * A null or empty icon name both count as no icon.
     */
    public boolean hasIcon() {
        return icon != null && icon.length() > 0;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Get a drawable object given a drawable name.
     *
     * @return A new instance of a drawable object, or null if no drawable was
     * found with the given name.
     */
    public Drawable getIconDrawable() {
        String drawableName = icon;
        // setContext() must have been called first, or this throws a NullPointerException.
        Resources r = getContext().getResources();
        // The package is taken from a known resource, so the lookup uses the package that owns the
        // app's resources.
        String packageName = r.getResourcePackageName(R.raw.info_options);
        int resId = r.getIdentifier(drawableName, "drawable", packageName);
        // getIdentifier returns 0 when no resource matches.
        if (resId == 0) {
            LogCat.e("EosViewUtils", "getDrawableByName(): No drawable found with the name \"" + drawableName + "\"");
            return null;
        }

        return r.getDrawable(resId);
    }

    @Override
    public String toString() {
        return "BaseOptionItem{" +
                ", text=" + text +
                ", info=" + info +
                ", icon='" + icon + '\'' +
                '}';
    }

    /**
     * Method to determine if this option item has a checkbox which state has to be
     * changed or not.
     *
     * @return CHECK_NONE (0) if has no checkbox, CHECK_UNCHECKED (1) if has
     * unchecked checkbox or CHECK_CHECKED (2) if has checked checkbox.
     */
    public int getCheckboxState() {
        // The default is no checkbox. Checkbox items override this.
        return CHECK_NONE;
    }
}

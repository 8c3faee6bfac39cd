/*
 * Builds the list rows shared by the widget factories. onDataSetChanged reloads the widget's
 * stored data by its id, resolves the description color and derives a size class from the stored
 * width. getViewAt then inflates the row layout for that size class and sets the button
 * background. Subclasses call these base methods first and fill the returned row with their own
 * content.
 */
package de.rendavia.mticket.services.widget;

import app.timetable.R;
import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.model.widget.WidgetData;


/**
 * Aufblasen der Listenelemente für die Widgets.
 */
public abstract class BaseRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String TAG = BaseRemoteViewsFactory.class.getSimpleName();

    /**
     * Size classes are ordered small < medium < large, and getViewAt compares them with <=, so the
     * numeric order of these values matters.
     */
    static final int SIZE_SMALL = 1;
    static final int SIZE_MEDIUM = 2;
    static final int SIZE_LARGE = 3;

    /**
     * Width thresholds in dp used by getSizeMode: a width of at least the large value is large,
     * and a width of at least the medium value is medium.
     */
    private final static int WIDTH_LARGE_DP = 350;
    private final static int WIDTH_MEDIUM_DP = 250;

    /**
     * Span für die Beschreibungstexte
     */
    public final static RelativeSizeSpan SPAN_DESC = new RelativeSizeSpan(0.78f);
    final Context mContext;

    private final int mWidgetId;
    private final AppWidgetPeer mWidgetPeer;
    private WidgetData mWidgetData;

    /**
     * Set in each onDataSetChanged, so it is null until the first data refresh; subclasses read it
     * while building rows.
     */
    ForegroundColorSpan mSpanTextDesc;

    // Speichert die aktuelle Größe
    int mSizeMode;

    public BaseRemoteViewsFactory(Context context, AppWidgetPeer peer, WidgetData data) {
        mContext = context;
        mWidgetId = data.getId();
        mWidgetPeer = peer;
        mWidgetData = data;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDataSetChanged() {
        // Re-reads the data by the id captured in the constructor, so changes stored since
        // construction, such as a new width, are picked up.
        mWidgetData = mWidgetPeer.queryById(mWidgetId);

        int descColor = KeyboardUtil.resolveColor(mContext, R.color.tickeos_text_color_description);
        mSpanTextDesc = new ForegroundColorSpan(descColor);
        mSizeMode = getSizeMode(mWidgetData.getWidth());
    }

    @Override
    public RemoteViews getViewAt(int position) {
        int layoutId = R.layout.tickeos_row_widget;

        // Both checks run in turn. Small passes both, so the second check overrides the first and
        // picks the small layout; medium passes only the first; large keeps the default layout.
        if (mSizeMode <= SIZE_MEDIUM) {
            layoutId = R.layout.tickeos_row_widget_medium;
        }
        if (mSizeMode <= SIZE_SMALL) {
            layoutId = R.layout.tickeos_row_widget_small;
        }

        RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutId);

        // Hintergrund des Buttons richtig setzen
        int bgRes = KeyboardUtil.getBackgroundResource(mContext, R.color.tickeos_widget_button_background);
        // A resource id of 0 is not a valid resource, so the background is only set when one was
        // resolved.
        if (bgRes != 0) {
            rv.setInt(R.id.btn_buy, "setBackgroundResource", bgRes);
        }

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the framework show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Example: width 300 is below 350 but at least 250, giving SIZE_MEDIUM; 200 gives SIZE_SMALL;
     * a negative width such as -1 is treated as SIZE_LARGE.
     */
    public static int getSizeMode(int width) {
        int sizeMode;
        if ((width < 0) || (width >= WIDTH_LARGE_DP)) {
            sizeMode = SIZE_LARGE;
        } else if (width >= WIDTH_MEDIUM_DP) {
            sizeMode = SIZE_MEDIUM;
        } else {
            sizeMode = SIZE_SMALL;
        }
        return sizeMode;
    }
}

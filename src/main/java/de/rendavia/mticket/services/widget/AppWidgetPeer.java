/*
 * Stores one row per placed widget, with its id, size and type, in table appwidget through the
 * shared widget peer base. queryById looks a widget up by its id and returns the first match or
 * null.
 */
package de.rendavia.mticket.services.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.model.widget.WidgetData;

import java.util.List;

/**
 * The placed widgets in table appwidget, keyed by widget_id.
 */
public final class AppWidgetPeer extends WidgetTablePeer<WidgetData> {
    private static final String[] COLUMNS = { "widget_id", "width", "height", "type" };

    public AppWidgetPeer(Context context) {
        super(context);
    }

    /**
     * @return the stored widget, or null.
     */
    public WidgetData queryById(int widgetId) {
        // CAST makes the text argument compare as an integer with widget_id.
        List<WidgetData> list = queryList("widget_id = CAST(? AS INTEGER)", new String[] { String.valueOf(widgetId) }, null);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    protected String getTableName() {
        return "appwidget";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return "widget_id";
    }

    @Override
    protected String[] getAllColumns() {
        return COLUMNS;
    }

    @Override
    protected long idOf(WidgetData item) {
        return item.getId();
    }

    @Override
    protected void addItemValues(ContentValues values, WidgetData item) {
        values.put("widget_id", item.getId());
        values.put("width", item.getWidth());
        values.put("height", item.getHeight());
        values.put("type", item.getType());
    }

    @Override
    protected WidgetData createItem(Cursor cursor) {
        // Reads by position, so it relies on the COLUMNS order: id, width, height, type.
        return new WidgetData(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
    }
}

/*
 * Maps WidgetItem objects to rows of table widgetitem for the shared widget peer base.
 * addItemValues writes the item's fields, createItem reads them back by position in COLUMNS, and
 * insertedId copies the key returned by an insert into the item.
 */
package de.rendavia.mticket.services.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.model.widget.WidgetItem;

/**
 * The rows of the products widget in table widgetitem, keyed by _ID; the item's object id is kept
 * in column locname.
 */
public final class AppWidgetItemPeer extends WidgetTablePeer<WidgetItem> {
    /**
     * The indices used in createItem follow this order, so reordering the array means changing
     * those indices.
     */
    private static final String[] COLUMNS = { "_ID", "position", "type", "state", "title", "subtitle",
            "object_identifier", "price", "locname", "data" };

    public AppWidgetItemPeer(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "widgetitem";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return "_ID";
    }

    @Override
    protected String[] getAllColumns() {
        return COLUMNS;
    }

    @Override
    protected long idOf(WidgetItem item) {
        return item.getId();
    }

    @Override
    protected void addItemValues(ContentValues values, WidgetItem item) {
        // A negative id leaves _ID out of the values, so the key comes from the insert and
        // insertedId stores it in the item.
        if (item.getId() >= 0) {
            values.put("_ID", item.getId());
        }
        values.put("position", item.getPosition());
        values.put("type", item.getType());
        values.put("state", item.getState());
        values.put("title", item.getTitle());
        values.put("subtitle", item.getDescription());
        values.put("object_identifier", item.getObjectIdentifier());
        values.put("price", item.getPrice());
        values.put("locname", item.getObjectId());
        values.put("data", item.getExtraData());
    }

    @Override
    protected WidgetItem createItem(Cursor cursor) {
        // The constructor takes state (index 3) before type (index 2), then locname, price, title
        // and subtitle.
        WidgetItem item = new WidgetItem(cursor.getLong(0), cursor.getInt(1), cursor.getInt(3), cursor.getInt(2),
                cursor.getString(8), cursor.getString(7), cursor.getString(4), cursor.getString(5));
        item.setObjectIdentifier(cursor.getString(6));
        item.setData(cursor.getString(9));
        return item;
    }

    @Override
    protected void insertedId(WidgetItem item, long id) {
        item.setId(id);
    }
}

package de.rendavia.mticket.database;

import android.content.ContentValues;
import android.content.Context;

import de.rendavia.mticket.common.LogCat;

import java.util.List;

/**
 * TableCache is a special abstraction of the SqlitePeer that stores its data items together with
 * a position column, so that their sort order can be kept in the database.
 */
public abstract class TableCache<T> extends SqlitePeer<T> {
  protected abstract int nextPosition();

  protected abstract String getPositionColumn();

  protected abstract String toIdString(T t);

  public TableCache(Context context, DatabaseProvider provider) {
    super(context, provider);
  }

  /**
   * Update the given list containing data items found in the database in order to reflect the
   * supplied sort order on the items found.
   * @param tickets sorted list to update database positions.
   */
  public final void updatePositions(List<T> tickets) {
    this.db.beginTransaction();
    try {
      ContentValues contentValues = new ContentValues();
      for (int i = 0; i < tickets.size(); i++) {
        T ticket = tickets.get(i);
        contentValues.clear();
        contentValues.put(getPositionColumn(), Integer.valueOf(i));
        updateByKey(contentValues, toIdString(ticket));
      }
      this.db.setTransactionSuccessful();
    } catch (Exception e) {
      LogCat.stackTrace("SQLitePeerSortable", e);
    } finally {
      this.db.endTransaction();
    }
  }

  /**
   * Insert the contained ContentValues back into the database. nextPosition() is called by this
   * method before actually inserting any data item.
   * @param cv data to insert into the database.
   * @return return value of the database.
   */
  @Override
  protected final long insert(ContentValues cv) {
    String positionColumn = getPositionColumn();
    cv.put(positionColumn, Integer.valueOf(nextPosition()));
    return super.insert(cv);
  }
}

/*
 * Persists semesters with an integer type, a name, and begin and end as long values, and loads
 * them either all at once or filtered by type. toContentValues includes the id only when it is
 * zero or more, and findBySemesterType maps each cursor row back into a Semester.
 */
package de.rendavia.mticket.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.model.semester.Semester;

import java.util.ArrayList;
import java.util.List;

public final class SemesterTable extends SqlitePeer {

    @Override
    protected final ContentValues toContentValues(ContentValues values, Object o) {
        Semester s = (Semester) o;
        values.put(SemesterColumn.NAME.columnName, s.getName());
        values.put(SemesterColumn.SEMESTER_TYPE.columnName, Integer.valueOf(s.getSemesterType()));
        values.put(SemesterColumn.BEGIN.columnName, Long.valueOf(s.getBegin()));
        values.put(SemesterColumn.END.columnName, Long.valueOf(s.getEnd()));
        int id = s.getSemesterId();
        // A negative id leaves semester_id out of the values, so the row is written without an
        // explicit key; ids of 0 and up are stored as given.
        if (id >= 0) {
            values.put(getPrimaryKeyColumn(), Integer.valueOf(id));
        }
        return values;
    }

    @Override
    protected final String getTableName() {
        return "semester";
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return "semester_id";
    }

    public SemesterTable(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    public final List<Semester> findBySemesterType(int semesterType) {
        String[] whereArgs;
        String sql = null;
        // Type 0 means no filter: sql and whereArgs stay null, and every semester row is returned.
        if (semesterType != 0) {
            // The enum constant concatenates as its name, SEMESTER_TYPE, which SQLite resolves to
            // the semester_type column because identifiers are case-insensitive.
            sql = SemesterColumn.SEMESTER_TYPE + " = ?";
            whereArgs = new String[]{String.valueOf(semesterType)};
        } else {
            whereArgs = null;
        }
        Cursor cursor = null;
        try {
            cursor = this.db.query("semester", null, sql, whereArgs, null, null, null);
            List<Semester> semesters = new ArrayList();
            while (cursor.moveToNext()) {
                Semester semester = new Semester();
                semester.setSemesterId(cursor.getInt(cursor.getColumnIndex("semester_id")));
                semester.setSemesterType(cursor.getInt(cursor.getColumnIndex(SemesterColumn.SEMESTER_TYPE.columnName)));
                semester.setName(cursor.getString(cursor.getColumnIndex(SemesterColumn.NAME.columnName)));
                semester.setBegin(cursor.getLong(cursor.getColumnIndex(SemesterColumn.BEGIN.columnName)));
                semester.setEnd(cursor.getLong(cursor.getColumnIndex(SemesterColumn.END.columnName)));
                semesters.add(semester);
            }
            return semesters;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

/*
 * Reads the semesters of one semester type from SemesterTable each time a slider asks, opening the
 * table through the shared DatabaseProvider.
 */
package de.rendavia.mticket.view.dateslider;

import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.semester.Semester;
import de.rendavia.mticket.persistence.SemesterTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The semesters the shop keeps (SemesterTable), for a product's date slider.
 */
public final class DateSliderAdapter implements SemesterProvider {
    private final Context context;

    public DateSliderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public List<Semester> getSemesters(int semesterType) {
        SemesterTable table = new SemesterTable(context, DatabaseProvider.getInstance(context));
        // Copies the result into a new ArrayList because SemesterProvider promises a mutable list
        // that the slider sorts, whatever kind of list the table returns.
        return new ArrayList<>(table.findBySemesterType(semesterType));
    }
}

package de.rendavia.mticket.view.dateslider;

import de.rendavia.mticket.model.semester.Semester;

import java.util.List;

/**
 * Gives a semester ticket's date slider the semesters of a semester type. The list must be
 * mutable: the slider sorts it.
 */
public interface SemesterProvider {
    List<Semester> getSemesters(int semesterType);
}

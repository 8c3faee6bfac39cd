/*
 * Maps semester fields to the columns of the semester table; SemesterTable names the key column
 * semester_id directly.
 */
package de.rendavia.mticket.persistence;

public enum SemesterColumn {
    NAME("name"),
    SEMESTER_TYPE("semester_type"),
    BEGIN("begin"),
    END("end");
    
    public String columnName;

    private SemesterColumn(String columnName) {
        this.columnName = columnName;
    }
}

/*
 * Names the single column of the holidays table, read through columnName.
 */
package de.rendavia.mticket.persistence;

public enum HolidayColumn {
    HOLIDAYS("holidays");
    
    public String columnName;

    private HolidayColumn(String columnName) {
        this.columnName = columnName;
    }
}

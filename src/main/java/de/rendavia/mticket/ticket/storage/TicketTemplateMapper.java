/*
 * Builds a TicketTemplate from the current row of a cursor over the ticket template table. Id,
 * purchase id and backend key are copied as strings. Header, styles, images and pages are stored
 * as JSON text and decoded with the shared Gson into a TemplateContent, which becomes the layout.
 * The deprecated ticket column is not read.
 */
package de.rendavia.mticket.ticket.storage;

import android.database.Cursor;

import com.google.gson.Gson;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.ticket.TemplateContent;
import de.rendavia.mticket.model.ticket.TicketHeader;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public final class TicketTemplateMapper
{
    public static final String TICKET_TEMPLATE_ID_COLUMN = TicketTemplateColumn.TICKET_TEMPLATE_ID.columnName;
    /**
     * The generic types are captured once through the token subclasses, because HashMap.class
     * alone would lose the String type arguments.
     */
    private static final Type STRING_MAP_TYPE = new StringMapTypeToken().getType();
    private static final Type STRING_LIST_TYPE = new StringListTypeToken().getType();


    /**
     * The cursor must already be positioned on a row, and this method neither moves nor closes it.
     */
    public static TicketTemplate fromCursor(Cursor cursor)
    {
        TicketTemplate template = new TicketTemplate();
        template.setTicketTemplateId(cursor.getString(cursor.getColumnIndex(TicketTemplateColumn.TICKET_TEMPLATE_ID.columnName)));
        template.setPurchaseId(cursor.getString(cursor.getColumnIndex(TicketTemplateColumn.PURCHASE_ID.columnName)));
        template.setBackendKey(cursor.getString(cursor.getColumnIndex(TicketTemplateColumn.BACKEND_KEY.columnName)));

        TemplateContent content = new TemplateContent();

        String headerJson = cursor.getString(cursor.getColumnIndex(TicketTemplateColumn.HEADER.columnName));
        Gson gson = GsonProvider.getGson();

        // A NULL column yields a null string, and Gson returns null for it, so that part of the
        // content stays null.
        content.setHeader(gson.fromJson(headerJson, TicketHeader.class));
        content.setStyles((HashMap<String, String>) gson.fromJson(cursor.getString(cursor.getColumnIndex(TicketTemplateColumn.STYLES.columnName)), STRING_MAP_TYPE));

        content.setImages((HashMap<String, String>) gson.fromJson(cursor.getString(cursor.getColumnIndex(TicketTemplateColumn.IMAGES.columnName)), STRING_MAP_TYPE));
        content.setPages((List<String>) gson.fromJson(cursor.getString(cursor.getColumnIndex(TicketTemplateColumn.PAGES.columnName)), STRING_LIST_TYPE));
        template.setLayout(content);

        return template;
    }
}

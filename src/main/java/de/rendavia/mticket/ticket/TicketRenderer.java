package de.rendavia.mticket.ticket;

import android.content.Context;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.RenderModel;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fills a ticket's template with its meta: the base model holds the meta's values, and each page
 * is rendered with them, the week colour and the template's styles.
 */
public final class TicketRenderer
{
    private final TicketTemplate template;
    private final RenderModel baseModel = new RenderModel();

    public TicketRenderer(Context context, BaseTicketMeta meta, TicketTemplate template)
    {
        this.template = template;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
        baseModel.put("title", meta.getTitle());
        baseModel.put("description", meta.getDescription());
        baseModel.put("purchase_id", meta.getPurchaseId());
        baseModel.put("customer_code", meta.getCustomerCode());
        baseModel.put("vu_name", meta.getVUName());
        baseModel.put("vu_role", meta.getVURole());
        baseModel.put("validity_begin", format.format(new Date(meta.getValidityBegin())));
        baseModel.put("validity_end", format.format(new Date(meta.getEffectiveValidEnd())));
        baseModel.put("valid_datetime", meta.getValidDatetimeString());
        baseModel.put("price", meta.getPriceString());
        baseModel.put("vat", meta.getVatString());
        baseModel.put("currency", meta.getCurrency());
    }

    public RenderModel getBaseModel()
    {
        return baseModel;
    }

    public int getPageCount()
    {
        List<String> pages = template.getLayout() != null ? template.getLayout().getPages() : null;
        return pages != null ? pages.size() : 0;
    }

    /**
     * @param extra values added to the base model for this page (week colour, barcode).
     * @return the page's HTML with its values filled in and the template's styles in front.
     */
    public String renderPage(int index, Map<String, String> extra)
    {
        RenderModel model = new RenderModel(baseModel);
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            model.put(entry.getKey(), entry.getValue());
        }
        StringBuilder html = new StringBuilder();
        Map<String, String> styles = template.getLayout().getStyles();
        if (styles != null && !styles.isEmpty()) {
            html.append("<style>");
            for (String css : styles.values()) {
                html.append(model.render(css)).append('\n');
            }
            html.append("</style>");
        }
        html.append(model.render(template.getLayout().getPages().get(index)));
        return html.toString();
    }
}

package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.GsonProvider;

/**
 * A downloaded ticket as the backend sends it and the "ticket" table stores it: the meta and the
 * template as JSON texts, each with its signature, and the certificate that checks them.
 */
public class Ticket
{
    @SerializedName("ticket_id")
    private String ticketId;
    @SerializedName("purchase_id")
    private String purchaseId;
    @SerializedName("backend_key")
    private String backendKey;
    @SerializedName("meta")
    private String meta;
    @SerializedName("meta_signature")
    private String metaSignature;
    @SerializedName("template")
    private String template;
    @SerializedName("template_signature")
    private String templateSignature;
    @SerializedName("certificate")
    private String certificate;
    @SerializedName("aztec_content")
    private String aztecContent;

    /**
     * @return the meta parsed from its JSON text, or null when there is none.
     */
    public BaseTicketMeta getTicketMeta()
    {
        return meta == null ? null : GsonProvider.getGson().fromJson(meta, BaseTicketMeta.class);
    }

    /**
     * @return the template parsed from its JSON text, or null when the ticket has none.
     */
    public TicketTemplate getTicketTemplate()
    {
        return template == null ? null : GsonProvider.getGson().fromJson(template, TicketTemplate.class);
    }

    public String getTicketId() { return ticketId; }
    public void setTicketId(String ticketId) { this.ticketId = ticketId; }
    public String getPurchaseId() { return purchaseId; }
    public void setPurchaseId(String purchaseId) { this.purchaseId = purchaseId; }
    public String getBackendKey() { return backendKey; }
    public void setBackendKey(String backendKey) { this.backendKey = backendKey; }
    public String getMeta() { return meta; }
    public void setMeta(String meta) { this.meta = meta; }
    public String getMetaSignature() { return metaSignature; }
    public void setMetaSignature(String metaSignature) { this.metaSignature = metaSignature; }
    public String getTemplate() { return template; }
    public void setTemplate(String template) { this.template = template; }
    public String getTemplateSignature() { return templateSignature; }
    public void setTemplateSignature(String templateSignature) { this.templateSignature = templateSignature; }
    public String getCertificate() { return certificate; }
    public void setCertificate(String certificate) { this.certificate = certificate; }
    public String getAztecContent() { return aztecContent; }
    public void setAztecContent(String aztecContent) { this.aztecContent = aztecContent; }
}

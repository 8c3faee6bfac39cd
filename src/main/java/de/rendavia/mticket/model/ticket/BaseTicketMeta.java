package de.rendavia.mticket.model.ticket;

import android.content.Context;

import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.device.DeviceInfo;
import de.rendavia.mticket.model.cart.CartProduct;

import java.util.Calendar;
import java.util.Locale;

/**
 * The meta data of a purchased ticket, as stored in ticket_meta and as the JSON "meta" of a
 * {@link Ticket}. Times are epoch milliseconds; a display end of 0 or less means unset.
 */
public class BaseTicketMeta
{
    private String metaId;
    private String purchaseId;
    private String backendKey;
    private String title;
    private String description;
    private boolean anonymous;
    private String customerCode;
    private String vuName;
    private String vuRole;
    private long validityBegin;
    private long validityEnd;
    private long displayValidEnd;
    private long displayTicketTemplateEnd;
    private String validDatetimeString;
    private String distributionMethod;
    private long purchaseDatetime;
    private boolean hasTemplate;
    private CartProduct parameters;
    private String masterType;
    private String price;
    private String vat;
    private String currency;
    private String deviceIdentifier;

    /** Download state of the list rows; not stored. */
    private transient boolean loading;
    private transient boolean downloadError;

    /**
     * The end the ticket is shown valid until: the display end when set, else the validity end.
     */
    public final long getEffectiveValidEnd()
    {
        return displayValidEnd > 0 ? displayValidEnd : validityEnd;
    }

    /**
     * Same rule as TicketMetaTable's expired query: expired once the effective end is not after now.
     */
    public final boolean isExpired(long currentTime)
    {
        return getEffectiveValidEnd() <= currentTime;
    }

    /**
     * The template may be shown until its own display end when set, else until the effective valid end.
     */
    public final boolean isTemplateExpired(Context context)
    {
        long templateEnd = displayTicketTemplateEnd > 0 ? displayTicketTemplateEnd : getEffectiveValidEnd();
        return templateEnd <= ServerTime.getServerTimeMillis(context);
    }

    /**
     * The next moment after server time at which the ticket's display changes: the next day boundary
     * (server calendar) shifted by periodOffset seconds and, when withValidity is set, the validity
     * begin or effective end if they lie before it.
     */
    public final long getNextPeriodBegin(Context context, int periodOffset, boolean withValidity)
    {
        long now = ServerTime.getServerTimeMillis(context);
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTimeInMillis(now - periodOffset * 1000L);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long next = cal.getTimeInMillis() + periodOffset * 1000L;
        if (withValidity) {
            if (validityBegin > now && validityBegin < next) {
                next = validityBegin;
            }
            long end = getEffectiveValidEnd();
            if (end > now && end < next) {
                next = end;
            }
        }
        return next;
    }

    /**
     * Begin of the period of periodSeconds, counted from the validity begin, that server time lies in.
     * Before the validity begin (when withValidity is set) or for periods of 0 seconds, the validity begin.
     */
    public final long getCurrentPeriodBegin(Context context, long periodSeconds, boolean withValidity)
    {
        long now = ServerTime.getServerTimeMillis(context);
        long periodMillis = periodSeconds * 1000L;
        if (periodMillis <= 0 || (withValidity && now < validityBegin)) {
            return validityBegin;
        }
        long periods = (long) Math.floor((now - validityBegin) / (double) periodMillis);
        return validityBegin + periods * periodMillis;
    }

    public final boolean isTicketForThisDevice(Context context)
    {
        return hasAnyDeviceId() && deviceIdentifier.equals(DeviceInfo.getDeviceId(context));
    }

    public final boolean hasAnyDeviceId()
    {
        return deviceIdentifier != null && deviceIdentifier.length() > 0;
    }

    /** Tickets of an external entitlement carry no purchase of this shop. */
    public final boolean isExternalEntitlement()
    {
        return "external_entitlement".equals(masterType);
    }

    public final boolean isPrintTicket()
    {
        return "print".equals(distributionMethod);
    }

    public final boolean hasDescription()
    {
        return description != null && description.trim().length() > 0;
    }

    public String getMetaId() { return metaId; }
    public void setMetaId(String metaId) { this.metaId = metaId; }
    public String getPurchaseId() { return purchaseId; }
    public void setPurchaseId(String purchaseId) { this.purchaseId = purchaseId; }
    public String getBackendKey() { return backendKey; }
    public void setBackendKey(String backendKey) { this.backendKey = backendKey; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isAnonymous() { return anonymous; }
    public void setAnonymous(boolean anonymous) { this.anonymous = anonymous; }
    public String getCustomerCode() { return customerCode; }
    public void setCustomerCode(String customerCode) { this.customerCode = customerCode; }
    public String getVUName() { return vuName; }
    public void setVUName(String vuName) { this.vuName = vuName; }
    public String getVURole() { return vuRole; }
    public void setVURole(String vuRole) { this.vuRole = vuRole; }
    public long getValidityBegin() { return validityBegin; }
    public void setValidityBegin(long validityBegin) { this.validityBegin = validityBegin; }
    public long getValidityEnd() { return validityEnd; }
    public void setValidityEnd(long validityEnd) { this.validityEnd = validityEnd; }
    public long getDisplayValidEnd() { return displayValidEnd; }
    public void setDisplayValidEnd(long displayValidEnd) { this.displayValidEnd = displayValidEnd; }
    public long getDisplayTicketTemplateEnd() { return displayTicketTemplateEnd; }
    public void setDisplayTicketTemplateEnd(long end) { this.displayTicketTemplateEnd = end; }
    public String getValidDatetimeString() { return validDatetimeString; }
    public void setValidDatetimeString(String s) { this.validDatetimeString = s; }
    public String getDistributionMethod() { return distributionMethod; }
    public void setDistributionMethod(String distributionMethod) { this.distributionMethod = distributionMethod; }
    public long getPurchaseDatetime() { return purchaseDatetime; }
    public void setPurchaseDatetime(long purchaseDatetime) { this.purchaseDatetime = purchaseDatetime; }
    public boolean hasTemplate() { return hasTemplate; }
    public void setTemplate(boolean hasTemplate) { this.hasTemplate = hasTemplate; }
    public CartProduct getParameters() { return parameters; }
    public void setParameters(CartProduct parameters) { this.parameters = parameters; }
    public String getMasterType() { return masterType; }
    public void setMasterType(String masterType) { this.masterType = masterType; }
    public String getPriceString() { return price; }
    public void setPriceString(String price) { this.price = price; }
    public String getVatString() { return vat; }
    public void setVatString(String vat) { this.vat = vat; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getDeviceIdentifier() { return deviceIdentifier; }
    public void setDeviceIdentifier(String deviceIdentifier) { this.deviceIdentifier = deviceIdentifier; }
    public boolean isLoading() { return loading; }
    public void setLoading(boolean loading) { this.loading = loading; }
    public boolean hasDownloadError() { return downloadError; }
    public void setDownloadError(boolean downloadError) { this.downloadError = downloadError; }
}

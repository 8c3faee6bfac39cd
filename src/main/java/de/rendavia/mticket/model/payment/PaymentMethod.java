/*
 * Describes one payment method as Gson maps it from the backend, for display and checkout: the
 * nested Price, Discount, Fee and HtmlForm types hold optional sub-objects, each paired with a
 * has* or is* check that only tests for null. Several string getters fall back to another field
 * when theirs is missing, and the list getters differ in whether they can return null. Parcelling
 * goes through a Gson JSON tree, so fields reach the other side as Gson maps them, with no
 * hand-written parcel code.
 */
package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A payment method as the backend lists it for the customer or the cart: what it is, whether it is
 * stored for the customer, whether it is the default, the parameter blocks it needs and how it is
 * shown.
 */
public class PaymentMethod implements Parcelable {

    /**
     * An amount that may replace the cart total for this method (credit, alternative price).
     */
    public static class Price {
        /**
         * False when the backend omits it, so a missing flag means the amount does not apply.
         */
        private boolean applicable;
        private BigDecimal amount;
        /**
         * Sent by the backend; nothing here derives it from amount and the cart total.
         */
        private BigDecimal total_price;

        public boolean isApplicable() {
            return applicable;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public BigDecimal getTotalPrice() {
            return total_price;
        }
    }

    /**
     * A discount this method grants on quick checkout.
     */
    public static class Discount {
        private String text;
        private BigDecimal amount;
        private boolean valid;

        /**
         * A discount counts as set once it has non-empty text, whatever its amount.
         */
        public boolean isSet() {
            return text != null && text.length() > 0;
        }

        public String getText() {
            return text;
        }

        /**
         * Needs both the backend's valid flag and an amount, so a discount with text but no amount
         * is set yet not valid, and getAmount after a true isValid is non-null.
         */
        public boolean isValid() {
            return valid && amount != null;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }

    /**
     * Optional fee information for this method; only a hint text, where null or empty means no
     * hint.
     */
    public static class Fee {
        private String hint;

        public boolean hasHint() {
            return hint != null && hint.length() > 0;
        }

        public String getHint() {
            return hint;
        }
    }

    /**
     * The external form the parameters of this method are posted to.
     */
    public static class HtmlForm {
        private String url;
        private String encoding;

        public String getUrl() {
            return url;
        }

        public String getEncoding() {
            return encoding;
        }
    }

    private String id;
    private String identifier;
    private String type;
    private String provider_name;
    private String name;
    private String label;
    private String details;
    private String hint;
    private String tracking_name;
    private String error;
    private String logo_url;
    private String logo_resource_name;
    private String icon_path;
    private String background_color;
    private String text_color;
    /**
     * This and the other boolean flags stay false when the backend leaves them out.
     */
    private boolean stored;
    private boolean is_default;
    private boolean can_set_default;
    private boolean removable;
    private boolean addable;
    private boolean available;
    private boolean hidden;
    private boolean preferred;
    private boolean locked;
    private boolean inline_login;
    private boolean proceed_payment;
    private boolean partial_payment;
    private boolean requires_confirmation;
    private List<String> availability_keys;
    private List<Attribute> attributes;
    private List<CustomerCredit> parameters;
    private List<CustomerCredit> choices;
    private PaymentSummary summary;
    private Price credit;
    private Price alternative_price;
    private Discount discount;
    private Fee fee;
    private HtmlForm html_form;

    public String getId() {
        return id;
    }

    /**
     * The method's identifier at the backend, sent when the method is added.
     */
    public String getIdentifier() {
        // Falls back to id when no separate identifier is sent: identifier null and id "12" yields
        // "12".
        return identifier != null ? identifier : id;
    }

    public String getType() {
        return type;
    }

    public String getProviderName() {
        // Never null: a missing provider name becomes an empty string, so it can be compared or
        // shown directly.
        return provider_name != null ? provider_name : "";
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getDetails() {
        return details;
    }

    public boolean hasInfo() {
        // Needs a non-null label and non-empty details; an empty label still counts, an empty
        // details string does not.
        return label != null && details != null && details.length() > 0;
    }

    public boolean hasHint() {
        return hint != null && hint.length() > 0;
    }

    public String getHint() {
        return hint;
    }

    public String getTrackingName() {
        // Falls back to the display name, so tracking uses name when no separate tracking name is
        // sent.
        return tracking_name != null ? tracking_name : name;
    }

    public String getError() {
        return error;
    }

    public String getLogoUrl() {
        return logo_url;
    }

    public boolean hasLogo() {
        return logo_url != null && logo_url.length() > 0;
    }

    public String getLogoResourceName() {
        return logo_resource_name;
    }

    public String getIconPath() {
        // Prefers icon_path and uses logo_url otherwise; both may be null, so the result can be
        // null.
        return icon_path != null ? icon_path : logo_url;
    }

    public boolean hasBackground() {
        // Only tests for null, so an empty colour string still counts as a background.
        return background_color != null;
    }

    public String getBackgroundHex() {
        return background_color;
    }

    public boolean hasTextColor() {
        return text_color != null;
    }

    public String getTextHex() {
        return text_color;
    }

    /**
     * True when the method is stored (assigned) for the customer.
     */
    public boolean isStored() {
        return stored;
    }

    public boolean isDefault() {
        return is_default;
    }

    public boolean canSetDefault() {
        return can_set_default;
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isAddable() {
        return addable;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isInlineLogin() {
        return inline_login;
    }

    public boolean isProceedPayment() {
        return proceed_payment;
    }

    public boolean isPartialPayment() {
        return partial_payment;
    }

    public boolean requiresConfirmation() {
        return requires_confirmation;
    }

    /**
     * Features the device must offer for this method (see PaymentAvailabilityResolver).
     */
    public List<String> getAvailabilityKeys() {
        return availability_keys;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    /** The parameter blocks the customer fills in for this method; none for a stored method, whose parameters the backend keeps. */
    public List<CustomerCredit> getCustomerCredits() {
        // A null list becomes a new empty list, so entries added to the result are not kept in the
        // method; hasParameters tests without allocating.
        return parameters != null ? parameters : new ArrayList<CustomerCredit>();
    }

    public boolean hasParameters() {
        return parameters != null && !parameters.isEmpty();
    }

    public boolean hasChoices() {
        return choices != null && !choices.isEmpty();
    }

    public List<CustomerCredit> getChoices() {
        // May return null; check hasChoices first.
        return choices;
    }

    public PaymentSummary getSummary() {
        return summary;
    }

    public boolean hasCredit() {
        // Presence only: a credit whose isApplicable is false still makes this true.
        return credit != null;
    }

    public Price getCredit() {
        return credit;
    }

    public boolean hasAlternativePrice() {
        return alternative_price != null;
    }

    public Price getAlternativePrice() {
        return alternative_price;
    }

    public boolean hasDiscount() {
        return discount != null;
    }

    public Discount getDiscount() {
        return discount;
    }

    public boolean hasFee() {
        return fee != null;
    }

    public Fee getFee() {
        return fee;
    }

    public boolean isHtmlForm() {
        return html_form != null;
    }

    public HtmlForm getHtmlForm() {
        return html_form;
    }

    @Override
    public String toString() {
        // Keeps to id, type and the two flags, leaving parameters and other customer data out of
        // logs.
        return "PaymentMethod{id=" + id + ", type=" + type + ", stored=" + stored + ", default=" + is_default + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as JSON through Gson rather than field by field, so new fields need no parcel
        // code and CREATOR reads them back the same way.
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), PaymentMethod.class);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
}

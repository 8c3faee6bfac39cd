package de.rendavia.mticket.common;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats the backend's prices for display, in the device's locale: "12,50 €" in German.
 */
public final class PriceFormatter {
    private PriceFormatter() {
    }

    /** The amount with its currency (an ISO 4217 code such as "EUR"); a plain amount for an unknown code. */
    public static String format(BigDecimal amount, String currencyCode) {
        Currency currency = null;
        if (currencyCode != null) {
            try {
                currency = Currency.getInstance(currencyCode);
            } catch (IllegalArgumentException e) {
                LogCat.w("PriceFormatter", "unknown currency " + currencyCode);
            }
        }
        if (currency == null) {
            return format(amount);
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(currency);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        return format.format(amount);
    }

    /** The amount alone, with two decimals. */
    public static String format(BigDecimal amount) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(amount);
    }
}

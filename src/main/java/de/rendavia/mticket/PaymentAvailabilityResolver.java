/*
 * Checks a list of payment method names and reports a result code and an optional user message,
 * caching the code for each name for the resolver's lifetime. Call checkAvailability before
 * getMessage, since the message comes from the most recent check.
 */
package de.rendavia.mticket;

import app.timetable.R;
import android.content.Context;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PaymentAvailabilityResolver {
    private final Context context;
    private int messageResId;
    private final Map<String, Integer> resultCache = new HashMap<>();

    public PaymentAvailabilityResolver(Context context) {
        this.context = context;
    }

    // Result codes: 1 = app outdated, 2 = Android outdated, 3 = feature not available; 0 otherwise
    public final int checkAvailability(List<String> list) {
        // Reset first so that a null or empty list leaves getMessage returning null.
        this.messageResId = 0;
        if (list == null) {
            return 0;
        }
        if (list.size() <= 0) {
            return 0;
        }
        for (String str : list) {
            Integer num = this.resultCache.get(str);
            if (num == null) {
                // The names magnes, MobilePay-AppSwitch-SDK and google_pay_card map to 3;
                // "browser" and every other name map to 1. Since each computed code is nonzero,
                // the first list entry decides the result.
                if ("browser".equals(str) || !("magnes".equals(str) || "MobilePay-AppSwitch-SDK".equals(str) || "google_pay_card".equals(str))) {
                    num = Integer.valueOf(1);
                } else {
                    num = Integer.valueOf(3);
                }
                this.resultCache.put(str, num);
            }
            int i = num.intValue();
            switch (i) {
                case 1:
                    this.messageResId = R.string.tickeos_payment_not_available_old_app;
                    return i;
                case 2:
                    this.messageResId = R.string.tickeos_payment_not_available_old_android;
                    return i;
                case 3:
                    if ("browser".equals(str)) {
                        this.messageResId = 0;
                    } else {
                        this.messageResId = R.string.tickeos_payment_not_available_feature;
                    }
                    return i;
                default:
                    continue;
            }
        }
        return 0;
    }

    public final CharSequence getMessage() {
        int i = this.messageResId;
        if (i == 0) {
            return null;
        }
        return this.context.getText(i);
    }

    /**
     * Drops the cached codes so the next check recomputes them.
     */
    public final void clearCache() {
        this.resultCache.clear();
    }
}

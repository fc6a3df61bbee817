package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook app-events logger, whose real work is sending to Facebook's servers,
 * which can't be had here. It keeps each logged event as "name Bundle[...]" in order; a purchase
 * is kept under the name "purchase" with its amount and currency in the bundle.
 */
public class AppEventsLogger {
    private static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle bundle = new Bundle(parameters);
        bundle.putString("amount", purchaseAmount.toPlainString());
        bundle.putString("currency", currency.getCurrencyCode());
        logEvent("purchase", bundle);
    }

    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}

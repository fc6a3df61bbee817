/*
 * Passes named events and purchases to a Facebook logger that is created on each call for the
 * stored context. Both calls decline when no context was set. Named events also need a name, so
 * Adjust user-act messages, whose name is null, are declined. Params go through TKUtils.toBundle.
 */
package com.velsavan.tracking.provider.facebook;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.utils.TKUtils;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Hands events to the Facebook app-events logger.
 */
public class TKProviderFacebook extends TKProvider {
    @Override
    public String getProviderName() {
        return TKConstants.ZENTRACKING_PROVIDER_FACEBOOK;
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel recorderModel, String name, JsonObject params) {
        if (name == null || context == null) {
            return false;
        }
        AppEventsLogger.newLogger(context).logEvent(name, TKUtils.toBundle(params));
        return true;
    }

    @Override
    public boolean trackStandardPurchase(TKEventRecorderModel recorderModel, float revenue, String currency, JsonObject params) {
        if (context == null) {
            return false;
        }
        Currency purchaseCurrency;
        try {
            purchaseCurrency = Currency.getInstance(currency);
        } catch (IllegalArgumentException e) {
            // Not an ISO 4217 code that java.util.Currency knows, e.g. "ZZ" or "".
            return false;
        }
        // Building the BigDecimal from the float's text gives exactly 0.99 for 0.99f, not the
        // float's longer binary value.
        AppEventsLogger.newLogger(context).logPurchase(new BigDecimal(String.valueOf(revenue)), purchaseCurrency, TKUtils.toBundle(params));
        return true;
    }
}

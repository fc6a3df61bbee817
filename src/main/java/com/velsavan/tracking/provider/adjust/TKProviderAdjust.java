/*
 * Turns accepted calls into AdjustEvent objects. createEvent is the common gate: with no recorder
 * model, or with a null or empty token, it returns null and the caller reports false. Params
 * become callback parameters. A purchase also sets revenue before sending. Every other standard
 * event keeps the base default and is declined.
 */
package com.velsavan.tracking.provider.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

import java.util.Map;

/**
 * Hands events to Adjust. Adjust knows events by the recorder's eventToken, not by name, so an
 * event without a token is refused.
 */
public class TKProviderAdjust extends TKProvider {
    @Override
    public String getProviderName() {
        return TKConstants.ZENTRACKING_PROVIDER_ADJUST;
    }

    private AdjustEvent createEvent(TKEventRecorderModel recorderModel, JsonObject params) {
        if (recorderModel == null || recorderModel.eventToken == null || recorderModel.eventToken.isEmpty()) {
            return null;
        }
        AdjustEvent event = new AdjustEvent(recorderModel.eventToken);
        if (params != null) {
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                JsonElement value = entry.getValue();
                // A primitive passes its plain text, so the string abc stays abc and the number 3
                // becomes "3". Objects, arrays and JSON null are sent as JSON text, such as
                // {"a":1} or null.
                event.addCallbackParameter(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return event;
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel recorderModel, String name, JsonObject params) {
        AdjustEvent event = createEvent(recorderModel, params);
        if (event == null) {
            return false;
        }
        Adjust.trackEvent(event);
        return true;
    }

    @Override
    public boolean trackStandardPurchase(TKEventRecorderModel recorderModel, float revenue, String currency, JsonObject params) {
        AdjustEvent event = createEvent(recorderModel, params);
        if (event == null) {
            return false;
        }
        // Going through the float's decimal text avoids widening noise: 0.99f cast directly gives
        // 0.9900000095367432, while String.valueOf gives "0.99" and so 0.99.
        event.setRevenue(Double.parseDouble(String.valueOf(revenue)), currency);
        Adjust.trackEvent(event);
        return true;
    }
}

/*
 * Carries an Adjust user-act event across a Parcel. The base class's fields are written first and
 * the token last, and the constructor reads them back in that same order, so both methods must
 * change together. createRecorderModel routes the event to the "adjust" provider with its token.
 */
package com.velsavan.tracking.manager.useract;

import android.os.Parcel;

import com.velsavan.tracking.model.po.TKEventRecorderModel;

/**
 * Parcel layout is the base args map, then event_token. The token travels in the recorder model,
 * not as an event name.
 */
public class TKUserActEventMessageAdjust extends TKUserActEventMessage {
    public String event_token;

    protected TKUserActEventMessageAdjust(Parcel in) {
        super(in);
        // Must follow the write order in writeToParcel; reading the token before super would
        // misread both.
        event_token = in.readString();
    }

    public static final Creator<TKUserActEventMessageAdjust> CREATOR = new Creator<TKUserActEventMessageAdjust>() {
        @Override
        public TKUserActEventMessageAdjust createFromParcel(Parcel in) {
            return new TKUserActEventMessageAdjust(in);
        }

        @Override
        public TKUserActEventMessageAdjust[] newArray(int size) {
            return new TKUserActEventMessageAdjust[size];
        }
    };

    @Override
    public TKEventRecorderModel createRecorderModel() {
        TKEventRecorderModel model = new TKEventRecorderModel();
        model.provider = "adjust";
        // A null or empty token here makes TKProviderAdjust refuse the event and return false.
        model.eventToken = event_token;
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(event_token);
    }

    /**
     * Always null for this type, so callers cannot key on the name here.
     */
    @Override
    public String getEventName() {
        return null;
    }
}

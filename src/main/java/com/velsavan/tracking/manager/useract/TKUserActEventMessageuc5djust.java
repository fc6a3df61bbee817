package com.velsavan.tracking.manager.useract;

import android.os.Parcel;

import com.velsavan.tracking.model.po.TKEventRecorderModel;

/**
 * Parcel layout is the base args map, then event_token. The token travels in the recorder model,
 * not as an event name.
 */
public class TKUserActEventMessageuc5djust extends TKUserActEventMessage {
    public String event_token;

    protected TKUserActEventMessageuc5djust(Parcel in) {
        super(in);
        event_token = in.readString();
    }

    public static final Creator<TKUserActEventMessageuc5djust> CREATOR = new Creator<TKUserActEventMessageuc5djust>() {
        @Override
        public TKUserActEventMessageuc5djust createFromParcel(Parcel in) {
            return new TKUserActEventMessageuc5djust(in);
        }

        @Override
        public TKUserActEventMessageuc5djust[] newArray(int size) {
            return new TKUserActEventMessageuc5djust[size];
        }
    };

    @Override
    public TKEventRecorderModel createRecorderModel() {
        TKEventRecorderModel model = new TKEventRecorderModel();
        model.provider = "adjust";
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

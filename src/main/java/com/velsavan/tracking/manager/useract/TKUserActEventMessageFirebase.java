/*
 * Firebase variant of the event message, carrying an event name and producing recorder models
 * tagged with the "firebase" provider. Its describeContents comes from the base and returns 0.
 */
package com.velsavan.tracking.manager.useract;

import android.os.Parcel;

import com.velsavan.tracking.model.po.TKEventRecorderModel;

public class TKUserActEventMessageFirebase extends TKUserActEventMessage {
    public String name;

    /**
     * Reads the argument map through super before name, the same order writeToParcel uses, so the
     * two stay in step.
     */
    protected TKUserActEventMessageFirebase(Parcel in) {
        super(in);
        name = in.readString();
    }

    public static final Creator<TKUserActEventMessageFirebase> CREATOR = new Creator<TKUserActEventMessageFirebase>() {
        @Override
        public TKUserActEventMessageFirebase createFromParcel(Parcel in) {
            return new TKUserActEventMessageFirebase(in);
        }

        @Override
        public TKUserActEventMessageFirebase[] newArray(int size) {
            return new TKUserActEventMessageFirebase[size];
        }
    };

    @Override
    public String getEventName() {
        return name;
    }

    @Override
    public TKEventRecorderModel createRecorderModel() {
        // A new model per call, with only provider filled in.
        TKEventRecorderModel model = new TKEventRecorderModel();
        model.provider = "firebase";
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }
}

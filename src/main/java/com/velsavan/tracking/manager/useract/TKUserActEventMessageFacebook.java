/*
 * Facebook variant of the event message: it adds an event name and builds a recorder model tagged
 * with the "facebook" provider.
 */
package com.velsavan.tracking.manager.useract;

import android.os.Parcel;

import com.velsavan.tracking.model.po.TKEventRecorderModel;

public class TKUserActEventMessageFacebook extends TKUserActEventMessage {
    public String name;

    /**
     * The base constructor consumes the argument map first, then name is read. This matches
     * writeToParcel, which writes the map through super before the name.
     */
    protected TKUserActEventMessageFacebook(Parcel in) {
        super(in);
        name = in.readString();
    }

    public static final Creator<TKUserActEventMessageFacebook> CREATOR = new Creator<TKUserActEventMessageFacebook>() {
        @Override
        public TKUserActEventMessageFacebook createFromParcel(Parcel in) {
            return new TKUserActEventMessageFacebook(in);
        }

        @Override
        public TKUserActEventMessageFacebook[] newArray(int size) {
            return new TKUserActEventMessageFacebook[size];
        }
    };

    @Override
    public TKEventRecorderModel createRecorderModel() {
        // Each call returns a fresh model with only provider set.
        TKEventRecorderModel model = new TKEventRecorderModel();
        model.provider = "facebook";
        return model;
    }

    @Override
    public String getEventName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }
}

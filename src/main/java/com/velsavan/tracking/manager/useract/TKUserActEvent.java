/*
 * A Parcelable event record holding a name, a version number and one optional message per
 * provider. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: name, version, then the three nested messages. Any added field must therefore go in the
 * same position in both.
 */
package com.velsavan.tracking.manager.useract;

import android.os.Parcel;
import android.os.Parcelable;

public class TKUserActEvent implements Parcelable {
    public String name;
    public int version;
    public TKUserActEventMessageFacebook facebook;
    public TKUserActEventMessageAdjust adjust;
    public TKUserActEventMessageFirebase firebase;


    protected TKUserActEvent(Parcel in) {
        name = in.readString();
        version = in.readInt();
        // Each nested message is read with its own class loader so its CREATOR can be found. A
        // null written by writeParcelable reads back as null.
        facebook = in.readParcelable(TKUserActEventMessageFacebook.class.getClassLoader());
        adjust = in.readParcelable(TKUserActEventMessageAdjust.class.getClassLoader());
        firebase = in.readParcelable(TKUserActEventMessageFirebase.class.getClassLoader());
    }

    public static final Creator<TKUserActEvent> CREATOR = new Creator<TKUserActEvent>() {
        @Override
        public TKUserActEvent createFromParcel(Parcel in) {
            return new TKUserActEvent(in);
        }

        @Override
        public TKUserActEvent[] newArray(int size) {
            return new TKUserActEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(version);
        dest.writeParcelable(facebook, flags);
        dest.writeParcelable(adjust, flags);
        dest.writeParcelable(firebase, flags);
    }
}

package com.google.android.play.core.review;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for play-core 1.x's ReviewInfo (not served by any registry): the ticket for one review flow.
 */
public class ReviewInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

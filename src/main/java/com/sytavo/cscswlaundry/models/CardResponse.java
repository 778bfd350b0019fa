/*
 * A Parcelable with no state: writeToParcel writes nothing, and CREATOR always builds a fresh
 * empty instance. Passing one through an Intent or Bundle therefore carries only its type.
 */
package com.sytavo.cscswlaundry.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CardResponse implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardResponse> CREATOR = new Creator<CardResponse>() {
        @Override
        public CardResponse createFromParcel(Parcel in) {
            return new CardResponse();
        }

        @Override
        public CardResponse[] newArray(int size) {
            return new CardResponse[size];
        }
    };
}

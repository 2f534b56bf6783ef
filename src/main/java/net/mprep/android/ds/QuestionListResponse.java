/*
 * Parcelable so it can travel in a Bundle, as QuestionFragment's arguments carry it.
 */
package net.mprep.android.ds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The question list a panel hands on to the next one.
 */
public final class QuestionListResponse implements Parcelable {

    public static final Parcelable.Creator<QuestionListResponse> CREATOR = new Parcelable.Creator<QuestionListResponse>() {
        @Override
        public QuestionListResponse createFromParcel(Parcel in) {
            // Nothing is read from the parcel, so every instance rebuilt from one is new and
            // empty. writeToParcel writes nothing to match, and any field added must be written
            // and read in the same order in both methods.
            return new QuestionListResponse();
        }

        @Override
        public QuestionListResponse[] newArray(int size) {
            return new QuestionListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}

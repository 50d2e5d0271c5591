// Stand-in for the cloud SDK's account: the signed-in cloud user that the cloud app passes with
// each sync request.
package com.heytap.cloud.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements Parcelable {
    public final String ssoid;
    public final String userName;

    public Account(String ssoid, String userName) {
        this.ssoid = ssoid;
        this.userName = userName;
    }

    protected Account(Parcel in) {
        ssoid = in.readString();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssoid);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public String toString() {
        return "Account{" + ssoid + "}";
    }
}

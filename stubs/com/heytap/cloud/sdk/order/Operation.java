// Stand-in for the cloud SDK's sync operation: one step (module and sync type) of the order in
// which a module wants its data synced.
package com.heytap.cloud.sdk.order;

import android.os.Parcel;
import android.os.Parcelable;

public class Operation implements Parcelable {
    public final String module;
    public final int syncType;

    public Operation(String module, int syncType) {
        this.module = module;
        this.syncType = syncType;
    }

    protected Operation(Parcel in) {
        module = in.readString();
        syncType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeInt(syncType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Operation> CREATOR = new Creator<Operation>() {
        @Override
        public Operation createFromParcel(Parcel in) {
            return new Operation(in);
        }

        @Override
        public Operation[] newArray(int size) {
            return new Operation[size];
        }
    };
}

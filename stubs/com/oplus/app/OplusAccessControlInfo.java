// Stand-in for the vendor framework's access control change: the package, its user and its flags.
package com.oplus.app;

public class OplusAccessControlInfo {
    public String mName;
    public int mUserId;
    public int mFlags;

    public OplusAccessControlInfo(String name, int userId, int flags) {
        mName = name;
        mUserId = userId;
        mFlags = flags;
    }

    @Override
    public String toString() {
        return "OplusAccessControlInfo{" + mName + ", user=" + mUserId + ", flags=" + mFlags + "}";
    }
}

/*
 * Parcelable request carrying five strings (session code, caller type, URI path, call arguments
 * and action id) across process boundaries. writeToParcel and readFromParcel must keep the same
 * field order, and CREATOR rebuilds instances on the receiving side through the parcel
 * constructor.
 */
package com.oplus.ovoicemanager.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionRequest implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name to unmarshal the class; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<ActionRequest> CREATOR = new Creator<ActionRequest>() {
        @Override
        public final ActionRequest createFromParcel(Parcel input) {
            return new ActionRequest(input);
        }

        @Override
        public final ActionRequest[] newArray(int size) {
            return new ActionRequest[size];
        }
    };

    private String sessionCode;
    private String callerType;
    private String uriPath;
    private String callArgs;
    private String actionId;

    /**
     * Leaves every field null until the setters run; null strings are still written and read back
     * as null.
     */
    public ActionRequest() {}

    protected ActionRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionCode);
        dest.writeString(callerType);
        dest.writeString(uriPath);
        dest.writeString(callArgs);
        dest.writeString(actionId);
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts values into
     * the wrong fields.
     */
    private void readFromParcel(Parcel in) {
        sessionCode = in.readString();
        callerType = in.readString();
        uriPath = in.readString();
        callArgs = in.readString();
        actionId = in.readString();
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getCallerType() {
        return callerType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    public String getUriPath() {
        return uriPath;
    }

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    public String getCallArgs() {
        return callArgs;
    }

    public void setCallArgs(String callArgs) {
        this.callArgs = callArgs;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}

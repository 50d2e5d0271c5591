// Stand-in for the backup SDK's exception for a plugin service that could not be reached.
package com.coloros.backup.sdk.v2.exception;

public class ServiceConnectFailException extends Exception {
    public ServiceConnectFailException() {
        super("plugin service not connected");
    }
}

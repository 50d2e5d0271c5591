// Stand-in for the Epona IPC SDK's Request: a component name, an action and its arguments.
package com.heytap.epona;

import android.os.Bundle;

public final class Request {
    private final String mComponentName;
    private final String mActionName;
    private final Bundle mBundle;

    private Request(Builder builder) {
        mComponentName = builder.mComponentName;
        mActionName = builder.mActionName;
        mBundle = builder.mBundle;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getActionName() {
        return mActionName;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public static final class Builder {
        private String mComponentName;
        private String mActionName;
        private final Bundle mBundle = new Bundle();

        public Builder setComponentName(String componentName) {
            mComponentName = componentName;
            return this;
        }

        public Builder setActionName(String actionName) {
            mActionName = actionName;
            return this;
        }

        public Builder withString(String key, String value) {
            mBundle.putString(key, value);
            return this;
        }

        public Builder withInt(String key, int value) {
            mBundle.putInt(key, value);
            return this;
        }

        public Builder withBoolean(String key, boolean value) {
            mBundle.putBoolean(key, value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}

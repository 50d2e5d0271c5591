// Stand-in for the Settings library's MessageEntry: one message that an app posts to the
// Settings app (id, package, title, the intent it opens, where it shows).
package com.android.settingslib.messageentry;

public class MessageEntry {
    public final String msgId;
    public final String pkgName;
    public final String title;
    public final String titleResName;
    public final String targetAction;
    public final String targetPackageName;
    public final String entrancePath;

    private MessageEntry(Builder b) {
        msgId = b.mMsgId;
        pkgName = b.mPkgName;
        title = b.mTitle;
        titleResName = b.mTitleResName;
        targetAction = b.mTargetAction;
        targetPackageName = b.mTargetPackageName;
        entrancePath = b.mEntrancePath;
    }

    @Override
    public String toString() {
        return "MessageEntry{msgId=" + msgId + ", pkgName=" + pkgName + ", title=" + title
                + ", targetAction=" + targetAction + ", entrancePath=" + entrancePath + "}";
    }

    public static class Builder {
        private final String mMsgId;
        private final String mPkgName;
        private String mTitle;
        private String mTitleResName;
        private String mTargetAction;
        private String mTargetPackageName;
        private String mEntrancePath;

        public Builder(String msgId, String pkgName) {
            mMsgId = msgId;
            mPkgName = pkgName;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder titleResName(String titleResName) {
            mTitleResName = titleResName;
            return this;
        }

        public Builder targetAction(String targetAction) {
            mTargetAction = targetAction;
            return this;
        }

        public Builder targetPackageName(String targetPackageName) {
            mTargetPackageName = targetPackageName;
            return this;
        }

        public Builder entrancePath(String entrancePath) {
            mEntrancePath = entrancePath;
            return this;
        }

        public MessageEntry build() {
            return new MessageEntry(this);
        }
    }
}

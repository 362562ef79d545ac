// Stand-in for the Facebook SDK (a sign-in and social service): a game request (an invite, or a gift
// when it names an object to send) and its recipients.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum ActionType { SEND }

    private final String mMessage, mTitle, mObjectId;
    private final List<String> mRecipients;
    private final ActionType mActionType;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
        mTitle = builder.mTitle;
        mObjectId = builder.mObjectId;
        mRecipients = builder.mRecipients;
        mActionType = builder.mActionType;
    }

    /** The users the request goes to; the dialog hands them back with its result. */
    public List<String> getRecipients() {
        return mRecipients;
    }

    public static final class Builder {
        private String mMessage, mTitle, mObjectId;
        private List<String> mRecipients;
        private ActionType mActionType;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = recipients;
            return this;
        }

        public Builder setObjectId(String objectId) {
            mObjectId = objectId;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            mActionType = actionType;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}

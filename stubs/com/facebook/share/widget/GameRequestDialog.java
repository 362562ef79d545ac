// Stand-in for the Facebook SDK (a sign-in and social service): the game request dialog. The request
// service answers only through the static entry GameRequestDialog.requestId (the id a finished dialog
// gets for the request, set by a test); without it a dialog that returns OK ends in an error as with no
// network, and a cancelled one in onCancel. The screen's result comes back through the activity's
// onActivityResult and the registered CallbackManager; its recipients are the content's.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static String requestId;

    private static final int REQUEST_CODE = 0xFB03;
    private final Activity mActivity;
    private GameRequestContent mContent;

    public static final class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                CallbackManager.finish(resultCode, requestId == null ? null : new Result(requestId, mContent.getRecipients()), callback);
            }
        });
    }

    public void show(GameRequestContent content) {
        mContent = content;
        // Only the content's recipients are used here; the real dialog sends the whole request.
        mActivity.startActivityForResult(new Intent().setClassName(mActivity, "com.facebook.FacebookActivity"), REQUEST_CODE);
    }
}

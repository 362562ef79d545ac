// Stand-in for the Facebook SDK (a sign-in and social service): the share dialog. The feed service
// answers only through the static entry ShareDialog.postId (the id of the post a finished dialog
// publishes, set by a test); without it a dialog that returns OK ends in an error as with no network,
// and a cancelled one in onCancel. The screen's result comes back through the activity's
// onActivityResult and the registered CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static String postId;

    private static final int REQUEST_CODE = 0xFB02;
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                CallbackManager.finish(resultCode, postId == null ? null : new Sharer.Result(postId), callback);
            }
        });
    }

    public void show(ShareLinkContent content) {
        // The content is ignored here; the real dialog shares its link.
        mActivity.startActivityForResult(new Intent().setClassName(mActivity, "com.facebook.FacebookActivity"), REQUEST_CODE);
    }
}

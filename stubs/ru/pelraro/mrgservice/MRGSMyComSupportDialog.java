// Stand-in for MRGS's support dialog (the maker's services SDK): a plain dialog that keeps its category,
// text and listener, and tells the listener when it closes.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class MRGSMyComSupportDialog extends Dialog {
    final String secret;
    String category;
    String text;
    MyComListener listener;
    boolean fullscreen;

    public interface MyComListener {
        boolean onMyComSupportError(Exception e);

        void onMyComSupportClose();
    }

    public MRGSMyComSupportDialog(Activity activity, String secret) {
        super(activity);
        this.secret = secret;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onMyComSupportClose();
                }
            }
        });
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setListener(MyComListener listener) {
        this.listener = listener;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}

package com.my.juggernautwars;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Reply popup opened from a notification; the text typed here goes to native code along with the
 * "params" value stored by setData.
 */
public class PopupNotificationActivity extends Activity {

    private static Bundle data;

    public Context context;

    /**
     * Static, so every instance sees the last bundle set; with no bundle or no "params" in it, the
     * reply goes to native code with empty params.
     */
    public static void setData(Bundle _data) {
        PopupNotificationActivity.data = _data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        setUpWindow();

        setContentView(R.layout.reply_popup);

        setData(getIntent().getExtras());

        setUpButton();

        // Check if native library loaded
        boolean libraryLoaded = false;
        // A Throwable is caught because a missing native library surfaces as an
        // UnsatisfiedLinkError, not an Exception.
        try {
            JuggernautWars.nativeCheckLibrary();
            libraryLoaded = true;
        }
        catch (Throwable t) {
        }

        // If library not loaded, start game from the beginning
        if(!libraryLoaded) {
            // Without the library, onQuickReply cannot run, so the main activity is launched with
            // the same id 14 that the send handler cancels.
            Intent launchIntent = new Intent(PopupNotificationActivity.this, JuggernautWars.class);

            launchIntent.putExtra("MRGSNotificationId", 14); //Set as default notification Id
            startActivity(launchIntent);
        }
    }

    public void setUpButton() {
        final Button submitBtn = (Button) findViewById(R.id.reply_send);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object params = PopupNotificationActivity.data != null ? PopupNotificationActivity.data.get("params") : null;

                onQuickReply(((EditText) findViewById(R.id.reply_input)).getText().toString(), params != null ? params.toString() : "");

                //Close notification
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Id 14 matches the default notification id passed at launch; changing one without
                // the other leaves the notification showing.
                notificationManager.cancel(14);

                onBackPressed();
            }
        });

    }

    public void setUpWindow() {
    }

    static native void onQuickReply(String text, String params);
}

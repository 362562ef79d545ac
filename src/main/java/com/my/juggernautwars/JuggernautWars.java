package com.my.juggernautwars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.my.mcsocial.AppEvents;
import com.my.mcsocial.MCSGoogleGames;
import com.my.mcsocial.MCSLifecycle;
import com.my.mcsocial.MCSocial;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;

import ru.pelraro.mrgservice.MRGServiceCpp;

/**
 * The game's activity: starts MRGS, MCSocial and the ad SDK, downloads the OBB when it is
 * missing, and hands them the activity's lifecycle. The game itself is drawn by the native
 * library into the root layout.
 */
public class JuggernautWars extends Activity {
    /**
     * Kept as package-level constants; onCreate hands both to MRGServiceCpp.init.
     */
    static final String MRGS_APP_ID = "juggernautwars";
    static final String MRGS_SECRET = "juggernautwars-secret";

    private FrameLayout mRootLayout;
    /**
     * Static so that isVideoAvailable, which native code calls, can reach it without the activity.
     * It is set in onCreate.
     */
    private static SupersonicRewardedVideoListener sVideoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code rather than from a layout file; getRootLayout hands this same instance
        // out.
        mRootLayout = new FrameLayout(this);
        setContentView(mRootLayout);
        Cocos2dxHelper.init(this);
        downloadObbIfMissing();

        MRGServiceCpp.init(this, MRGS_APP_ID, MRGS_SECRET);
        MCSocial.init(this);
        AppEvents.onCreate(this);
        MCSGoogleGames.instance().attachGameActivity(this);
        sVideoListener = new SupersonicRewardedVideoListener();
        IronSource.setRewardedVideoListener(sVideoListener);

        // A notification that opened the game hands its bundle to the push delegate for the click.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("MRGSNotificationId")) {
            MRGServiceCpp.PushDelegate.setData(extras.getInt("MRGSNotificationId"), extras);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MRGServiceCpp.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MCSLifecycle.onResume(this);
        AppEvents.onResume(this);
    }

    @Override
    protected void onPause() {
        // Teardown calls come before super, in the mirror order of the setup calls, which come
        // after it.
        AppEvents.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        MRGServiceCpp.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MCSGoogleGames.instance().detachGameActivity();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes on to MCSLifecycle, where Facebook's callback manager and the
        // leaderboard screen register their listeners.
        MCSLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }

    /** Starts LocalOBBDownloaderService when the OBB is not in the app's obb folder, logging its states. */
    private void downloadObbIfMissing() {
        if (new File(LocalOBBDownloaderService.getOBBDir(this) + LocalOBBDownloaderService.getOBBName()).exists()) {
            return;
        }
        // With a null handler, onReceiveResult runs on whichever thread sends the result. It only
        // logs, so no thread is needed.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                // Codes not listed here are ignored. UPDATE carries "progress" and "total", and
                // FAILED carries "message".
                switch (resultCode) {
                    case LocalOBBDownloaderService.DOWNLOADING_STARTED:
                        Log.v("[JuggernautWars]", "OBB download started");
                        break;
                    case LocalOBBDownloaderService.UPDATE:
                        Log.v("[JuggernautWars]", "OBB download progress " + data.getInt("progress") + " of " + data.getInt("total"));
                        break;
                    case LocalOBBDownloaderService.DOWNLOADING_COMPLETED:
                        Log.v("[JuggernautWars]", "OBB download completed");
                        break;
                    case LocalOBBDownloaderService.DOWNLOADING_FAILED:
                        Log.e("[JuggernautWars]", "OBB download failed: " + data.getString("message"));
                        break;
                }
            }
        };
        // The receiver travels in the intent as a Parcelable under "receiver", which is the key
        // the service reads.
        startService(new Intent(this, LocalOBBDownloaderService.class).putExtra("receiver", receiver));
    }

    /** Called by native code: whether IronSource has a rewarded video to show. */
    public static boolean isVideoAvailable() {
        // This answers only once onCreate has set the listener.
        return sVideoListener.isVideoAvailable();
    }

    public View getRootLayout() {
        return mRootLayout;
    }

    public static native void nativeCheckLibrary();
}

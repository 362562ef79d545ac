// Stand-in for Firebase (a Google service): nothing here is sent to Firebase, so there is nothing to start.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    /**
     * Returns nothing here; the real one returns the app.
     */
    public static void initializeApp(Context context) {
    }
}

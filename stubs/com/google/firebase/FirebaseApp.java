// Stand-in for Firebase (a Google service): initializeApp keeps the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context sContext;

    public static void initializeApp(Context context) {
        sContext = context.getApplicationContext();
    }
}

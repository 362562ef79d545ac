// Stand-in for the Facebook SDK's app-events logger (an analytics service). Nothing is sent: every call
// is kept, in order, in AppEventsLogger.logged as Object[]{call, args...}: {"activateApp", appId},
// {"deactivateApp", appId}, {"logEvent", name, parameters or null}, {"logPurchase", amount, currency}.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    public static final List<Object[]> logged = new CopyOnWriteArrayList<Object[]>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String applicationId) {
        logged.add(new Object[]{"activateApp", applicationId});
    }

    public static void deactivateApp(Context context, String applicationId) {
        logged.add(new Object[]{"deactivateApp", applicationId});
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(new Object[]{"logEvent", eventName, parameters});
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        logged.add(new Object[]{"logPurchase", purchaseAmount, currency});
    }
}

/*
 * Static wrappers that log game progress and purchase events through the Facebook App Events
 * logger. onCreate must run first, since it sets up the Facebook wrapper and assigns the shared
 * logger that every event method uses. onResume and onPause mark app activation with
 * MCSFacebook.APP_ID. Each event method packs its numbers into a Bundle under fixed keys before
 * logging.
 */
package com.my.mcsocial;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEvents {
	/**
	 * Assigned only in onCreate; an event method called before that dereferences null.
	 */
	static AppEventsLogger logger;
	static final String LOG_TAG = "MCSocialCpp.log";

	public static void onCreate(Context context) {
		MCSFacebook.instance();
		logger = AppEventsLogger.newLogger(context);
	}

	public static void onPause(Context context) {
		AppEventsLogger.deactivateApp(context,
				MCSFacebook.APP_ID);
	}

	public static void onResume(Context context) {
		AppEventsLogger.activateApp(context,
				MCSFacebook.APP_ID);
	}

	public static void playerLevel(int level) {
		Bundle parameters = new Bundle();
        // Numbers go in as strings, so level 7 is stored as "7" under "LEVEL".
        parameters.putString("LEVEL", Integer.toString(level));
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
	}
	
	public static void heroCount(int count) {
		Bundle parameters = new Bundle();
        parameters.putString("heroCount", Integer.toString(count));
        logger.logEvent("heroCount", parameters);
	}
	public static void vipLevel(int level) {
		Bundle parameters = new Bundle();
        parameters.putString("LEVEL", Integer.toString(level));
        logger.logEvent("vipLevel", parameters);
	}

	public static void defeatFirstBoss(int level) {
		logger.logEvent("defeatedFirstBoss");
	}

	public static void completedPVELevel(int level) {
		Bundle parameters = new Bundle();
        parameters.putString("level", Integer.toString(level));
        logger.logEvent("completedPVELevel", parameters);
	}

	public static void completeTutorial() {
		Bundle parameters = new Bundle();
        parameters.putString("SUCCESS", "True");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
	}

	public static void fbConnect(int firstLogin) {
		logger.logEvent("fbConnect");
	}

	public static void subscription() {
		logger.logEvent("subscription");
	}

	public static void purchase(float amount, String currency) {
		try {
			// Going through Float.toString keeps the short decimal form, so 0.99f becomes
			// BigDecimal 0.99 rather than the float's exact binary expansion.
			logger.logPurchase(new BigDecimal(Float.toString(amount)),
					Currency.getInstance(currency));
		} catch (IllegalArgumentException e) {
			// Currency.getInstance rejects codes that are not ISO 4217, and BigDecimal rejects the
			// "NaN" or "Infinity" strings with NumberFormatException, a subclass; both cases are
			// only logged.
			Log.i(LOG_TAG, "Debug bank purchase or wrong currency string");
		}
	}
	
	public static void purchaseCustom(String event, int paymentNumber, int level, float valueToSum, String currency) {

		 Bundle parameters = new Bundle();  
		 parameters.putInt("PaymentNumber", paymentNumber);  
		 parameters.putInt("Level", level);  
		 // Unlike purchase, the amount stays a float and the currency is stored as the raw string
		 // without a check.
		 parameters.putFloat("valueToSum", valueToSum);  
		 parameters.putString("Currency", currency);  
		 logger.logEvent(event, parameters);  
	}
}

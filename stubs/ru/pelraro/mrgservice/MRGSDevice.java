// Stand-in for MRGS's device info (the maker's services SDK): the device's language, country and network,
// and an open UDID made once and kept in the "mrgs" preferences. The advertising id comes from Google Play
// services, which are not here: only a test's own entry MRGSDevice.advertisingId sets it ("" by default).
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;
import java.util.UUID;

public class MRGSDevice {
    public static String advertisingId = "";

    private static final MRGSDevice sInstance = new MRGSDevice();

    public static MRGSDevice instance() {
        return sInstance;
    }

    public synchronized String getOpenUDID() {
        SharedPreferences prefs = MRGService.getAppContext().getSharedPreferences("mrgs", Context.MODE_PRIVATE);
        String udid = prefs.getString("openUDID", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("openUDID", udid).apply();
        }
        return udid;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** 0: no network, 1: Wi-Fi, 2: another network. */
    public int getReachability() {
        ConnectivityManager cm = (ConnectivityManager) MRGService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}

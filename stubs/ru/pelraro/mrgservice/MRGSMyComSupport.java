// Stand-in for MRGS's support service (the maker's services SDK). Its ticket answer comes only from a test's
// own entry MRGSMyComSupport.ticketAnswer (whether a ticket needs the player's response); null, the default,
// is no answer (no network). A check asks after its delay in ms.
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MRGSMyComSupport {
    public static Boolean ticketAnswer;

    static String secret;
    private static TicketListener sListener;

    public interface TicketListener {
        void onTicketResponse(boolean needResponse);
    }

    public static void setSecret(String supportSecret) {
        secret = supportSecret;
    }

    public static void setTicketListener(TicketListener listener) {
        sListener = listener;
    }

    public static void checkTicketsWithDelay(Context context, int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ticketAnswer != null && sListener != null) {
                    sListener.onTicketResponse(ticketAnswer);
                }
            }
        }, delayMs);
    }
}

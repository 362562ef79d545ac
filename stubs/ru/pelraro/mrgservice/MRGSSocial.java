// Stand-in for MRGS's social tracker (the maker's services SDK), which MCSocialTracker finds by name.
// It keeps what it is told, in order, in events: each entry is the method's name, then its arguments.
package ru.pelraro.mrgservice;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MRGSSocial {
    public static final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();

    /**
     * This stub only records the call in events; the real tracker reports it.
     */
    public static void onLogin(String social) {
        events.add(new Object[] {"onLogin", social});
    }

    public static void onPost(String social, String postId) {
        events.add(new Object[] {"onPost", social, postId});
    }

    public static void onInvite(String social, int invitedCount) {
        events.add(new Object[] {"onInvite", social, invitedCount});
    }

    public static void setFriends(String social, int friendsCount, Bundle info) {
        events.add(new Object[] {"setFriends", social, friendsCount, info});
    }

    public static void setUserInfo(Bundle info) {
        events.add(new Object[] {"setUserInfo", info});
    }
}

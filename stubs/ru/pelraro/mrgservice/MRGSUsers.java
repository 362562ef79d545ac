// Stand-in for MRGS's users (the maker's services SDK): keeps the registered users (each a map with
// "userId" and its 1-based "slot") and the authorized one.
package ru.pelraro.mrgservice;

public class MRGSUsers {
    private static final MRGSUsers sInstance = new MRGSUsers();

    private final MRGSList users = new MRGSList();
    private String currentUserId;

    public static MRGSUsers instance() {
        return sInstance;
    }

    public synchronized MRGSList getAllUsers() {
        return (MRGSList) users.clone();
    }

    public synchronized void registerNewUser(String userId) {
        MRGSMap user = new MRGSMap();
        user.put("userId", userId);
        user.put("slot", users.isEmpty() ? 1 : (Integer) ((MRGSMap) users.get(users.size() - 1)).get("slot") + 1);
        users.add(user);
    }

    /** Authorizes a registered user. */
    public synchronized void authorizationUserWithId(String userId) {
        for (Object user : users) {
            if (userId.equals(((MRGSMap) user).get("userId"))) {
                currentUserId = userId;
            }
        }
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** Removes the user in that slot; if it was authorized, no one is. */
    public synchronized void removeUser(int slot) {
        for (Object user : users) {
            MRGSMap map = (MRGSMap) user;
            if (map.get("slot").equals(slot)) {
                users.remove(user);
                if (map.get("userId").equals(currentUserId)) {
                    currentUserId = null;
                }
                return;
            }
        }
    }
}

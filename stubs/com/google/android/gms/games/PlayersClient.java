// Stand-in for Google Play Games' PlayersClient (games).
// Static entry: PlayersClient.currentPlayer, the signed-in player the service answers; null by default,
// so loading the player fails as with no network.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public static Player currentPlayer;

    static final int NETWORK_ERROR = 7;

    public Task<Player> getCurrentPlayer() {
        return currentPlayer != null ? new Task<Player>(currentPlayer, null)
                : new Task<Player>(null, new ApiException(NETWORK_ERROR));
    }
}

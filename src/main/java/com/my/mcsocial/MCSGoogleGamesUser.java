package com.my.mcsocial;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * A Google Play Games player: id, display name (as nick and full name) and icon.
 */
public class MCSGoogleGamesUser extends MCSUser {
    /**
     * Stays empty when the player has no icon, so getAvatarUrl never returns null.
     */
    private String mAvatarUrl = "";

    private MCSGoogleGamesUser() {
        super(MCSocial.GOOGLE_GAMES);
    }

    public static MCSGoogleGamesUser fromPlayer(Player player) {
        MCSGoogleGamesUser user = new MCSGoogleGamesUser();
        user.setId(player.getPlayerId());
        // The display name fills both nick and full name; the other name parts stay null.
        user.setName(player.getDisplayName(), player.getDisplayName(), null, null, null);
        Uri icon = player.getIconImageUri();
        if (icon != null) user.mAvatarUrl = icon.toString();
        return user;
    }

    /**
     * The player's icon, whatever size is asked; load it with MCSocialImageLoader for GOOGLE_GAMES.
     */
    @Override
    public String getAvatarUrl(int width, int height) {
        return mAvatarUrl;
    }
}

// Stand-in for the VK SDK's full user model (a sign-in service): parsed from a user object of the JSON set in VKSdk.answers.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUserFull {
    private int id;
    public String nickname, screen_name, first_name, last_name, bdate;
    public int sex;
    public VKApiCountry country;
    public VKApiCity city;
    public String photo_50, photo_100, photo_200, photo_max, photo_big;
    /** The user object as VK sent it. */
    public JSONObject fields;

    public VKApiUserFull parse(JSONObject json) {
        fields = json;
        id = json.optInt("id");
        nickname = json.optString("nickname", null);
        screen_name = json.optString("screen_name", null);
        first_name = json.optString("first_name", null);
        last_name = json.optString("last_name", null);
        bdate = json.optString("bdate", null);
        sex = json.optInt("sex");
        JSONObject place = json.optJSONObject("country");
        country = place != null ? new VKApiCountry(place.optString("title")) : null;
        place = json.optJSONObject("city");
        city = place != null ? new VKApiCity(place.optString("title")) : null;
        photo_50 = json.optString("photo_50", null);
        photo_100 = json.optString("photo_100", null);
        photo_200 = json.optString("photo_200", null);
        photo_max = json.optString("photo_max", null);
        photo_big = json.optString("photo_big", null);
        return this;
    }

    public int getId() {
        return id;
    }
}

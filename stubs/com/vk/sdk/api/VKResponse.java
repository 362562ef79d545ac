// Stand-in for the VK SDK's response (a sign-in service): the JSON body VK sent, as set in VKSdk.answers.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public final JSONObject json;

    VKResponse(JSONObject json) {
        this.json = json;
    }
}

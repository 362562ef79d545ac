// Stand-in for the VK SDK's country of a user (a sign-in service).
package com.vk.sdk.api.model;

public class VKApiCountry {
    public final String title;

    VKApiCountry(String title) {
        this.title = title;
    }
}

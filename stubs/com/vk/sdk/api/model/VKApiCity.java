// Stand-in for the VK SDK's city of a user (a sign-in service).
package com.vk.sdk.api.model;

public class VKApiCity {
    public final String title;

    VKApiCity(String title) {
        this.title = title;
    }
}

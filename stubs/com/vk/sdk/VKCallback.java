// Stand-in for the VK SDK's result callback (a sign-in service).
package com.vk.sdk;

public interface VKCallback<T> {
    void onResult(T res);

    void onError(VKError error);
}

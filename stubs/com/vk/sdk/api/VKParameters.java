// Stand-in for the VK SDK's request parameters (a sign-in service): a plain map of name to value.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
    public static VKParameters from(Object... pairs) {
        VKParameters result = new VKParameters();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            result.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return result;
    }
}

// Stand-in for the VK SDK's error (a sign-in service): VK's error_code and error_msg, or a negative local code.
package com.vk.sdk;

public class VKError {
    public static final int VK_CANCELED = -102;
    public static final int VK_REQUEST_NOT_PREPARED = -103;
    public static final int VK_JSON_FAILED = -104;
    public static final int VK_REQUEST_HTTP_FAILED = -105;

    public final int errorCode;
    public final String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}

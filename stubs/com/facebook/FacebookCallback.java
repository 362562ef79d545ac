// Stand-in for the Facebook SDK (a sign-in and social service): the outcome of a login or dialog screen.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

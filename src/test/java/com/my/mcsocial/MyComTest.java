/*
 * Runs the shared Mail.ru Group tests against My.com, answering through /api with the bare user
 * JSON and no extra session fields.
 */
package com.my.mcsocial;

import org.json.JSONObject;

import com.mycom.sdk.MyComAuth;

/** My.com offers the current user only (the other jobs stay empty). */
public class MyComTest extends MailRuGroupTestBase {
    public MyComTest() {
        super(MCSocial.MY_COM, "mycom", "{\"id\":\"5\",\"nickname\":\"ivan\",\"first_name\":\"Ivan\",\"last_name\":\"Petrov\","
                + "\"gender\":\"m\",\"birthday\":\"12.05.1990\"}", "/api", "%s",
                "{\"error\":\"invalid_token\",\"error_code\":%d,\"error_description\":\"%s\"}", "");
    }

    void account(JSONObject session) {
        MyComAuth.account = session;
    }

    /**
     * The expected query sends the token and client id as plain parameters and computes no sig.
     */
    String signature() {
        return "access_token=tok&client_id=juggernaut-mycom&";
    }

    int calls() {
        return 2;
    }
}

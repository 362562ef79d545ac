/*
 * Runs the shared tests against Odnoklassniki, using users.getCurrentUser with a bare JSON answer,
 * and mediatopic.post and friends.appInvite for posting and inviting.
 */
package com.my.mcsocial;

import org.json.JSONObject;

import ru.ok.android.sdk.OkAuth;

public class OdnoklassnikiTest extends MailRuOdnoklassnikiTestBase {
    public OdnoklassnikiTest() {
        super(MCSocial.ODNOKLASSNIKI, "odnoklassniki", "{\"uid\":\"5\",\"name\":\"Ivan Petrov\",\"first_name\":\"Ivan\",\"gender\":\"male\","
                + "\"birthday\":\"1990-05-12\",\"location\":{\"city\":\"Omsk\",\"countryName\":\"Russia\"}}",
                "users.getCurrentUser", "%s", "{\"error_code\":%d,\"error_msg\":\"%s\"}", "mediatopic.post", "friends.appInvite",
                "\"session_secret_key\":\"sec\",");
    }

    void account(JSONObject session) {
        OkAuth.account = session;
    }

    String signature() {
        String q = "application_key=JUGGERNAUTOKKEY&fields=uid,name,first_name,last_name,gender,birthday,location&format=json"
                + "&method=users.getCurrentUser";
        // The access token stays outside the signed part. The sig is the md5 of the query with
        // every & removed, followed by "sec", the session_secret_key from the session fragment.
        return "access_token=tok&" + q + "&sig=" + MCSHttpSocial.md5(q.replace("&", "") + "sec");
    }
}

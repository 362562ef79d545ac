/*
 * Runs the shared tests against Mail.ru, using users.getInfo for the current user, a response
 * wrapped in a JSON array, and stream.post and friends.invite for posting and inviting.
 */
package com.my.mcsocial;

import org.json.JSONObject;

import ru.mail.android.sdk.MailRuAuth;

public class MailRuTest extends MailRuOdnoklassnikiTestBase {
    public MailRuTest() {
        super(MCSocial.MAILRU, "mailru", "{\"uid\":\"5\",\"nick\":\"ivan\",\"first_name\":\"Ivan\",\"last_name\":\"Petrov\",\"sex\":0,"
                + "\"birthday\":\"12.05.1990\",\"location\":{\"country\":{\"name\":\"Russia\"},\"city\":{\"name\":\"Omsk\"}}}",
                "users.getInfo", "[%s]", "{\"error\":{\"error_code\":%d,\"error_msg\":\"%s\"}}", "stream.post", "friends.invite",
                "\"x_mailru_vid\":\"42\",");
    }

    void account(JSONObject session) {
        MailRuAuth.account = session;
    }

    String signature() {
        String q = "app_id=700001&method=users.getInfo&secure=0&session_key=tok";
        // The sig is the md5 of the session's x_mailru_vid "42", then the query with every &
        // removed, then the key.
        return q + "&sig=" + MCSHttpSocial.md5("42" + q.replace("&", "") + "juggernaut-mailru-key");
    }
}

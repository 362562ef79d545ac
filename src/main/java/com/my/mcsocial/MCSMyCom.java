/*
 * My.com sign-in takes the SDK's access token and lifetime, with no secret and no user id. Each
 * request carries the client id and the token as plain parameters, with no signature, to one
 * user-info address. Lookups of other users and of friends have no request here and return null.
 */
package com.my.mcsocial;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.TreeMap;

import com.mycom.sdk.MyComAuth;

/**
 * My.com: the SDK's sign-in gives an OAuth access token, and the user-info endpoint answers the
 * signed-in user. My.com offers no other users, friends, posts or invites: those stay empty.
 */
public class MCSMyCom extends MCSHttpSocial {

    static class ExternalSDK implements MCSConfig.ExternalSDK {

        public String getSdkName() {
            return "MyCom";
        }

        public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
            // A missing ClientId attribute leaves CLIENT_ID null.
            CLIENT_ID = MCSConfig.readAttributes(parser, getSdkName()).get("ClientId");
        }
    }

    private static String CLIENT_ID;
    private static MCSMyCom mInstance;

    public static synchronized MCSMyCom instance() {
        if (mInstance == null) mInstance = new MCSMyCom();
        return mInstance;
    }

    public int socialId() {
        return MY_COM;
    }

    public void login(final LoginCallback callback) {
        MyComAuth.requestAuthorization(MCSLifecycle.currentActivity(), CLIENT_ID, new MyComAuth.AuthListener() {
            public void onSuccess(JSONObject session) {
                // The session gives no user id, so null is passed. userOf later reads the id from
                // the user-info answer.
                onSignedIn(session.optString("access_token"), null, null, session.optLong("expires_in"), callback);
            }

            public void onError(String error) {
                onSignInFailed(error, callback);
            }
        });
    }

    String apiUrl() {
        // The mcsocial.mycom.url system property replaces the default address when it is set.
        return System.getProperty("mcsocial.mycom.url", "https://auth-ac.my.com/userinfo");
    }

    void sign(TreeMap<String, String> params) {
        params.put("client_id", CLIENT_ID);
        params.put("access_token", mToken);
    }

    /** An error answer: {"error": "invalid_token", "error_code": 2, "error_description": "..."}. */
    MCSocialException errorOf(Object answer) {
        if (answer instanceof JSONObject && ((JSONObject) answer).has("error")) {
            JSONObject error = (JSONObject) answer;
            // Example: {"error": "invalid_token"} on its own gives code -1 and message
            // invalid_token, because error_description falls back to the error string.
            return new MCSocialException(error.optInt("error_code", -1), error.optString("error_description", error.optString("error")));
        }
        return null;
    }

    /** gender is "m" or "f", birthday "12.05.1990". */
    MCSUser userOf(JSONObject json) {
        MCSUser user = new MCSUser(socialId());
        user.setId(json.optString("id"));
        user.setName(json.optString("nickname"), json.optString("name"), json.optString("first_name"), json.optString("last_name"), "");
        String gender = json.optString("gender");
        // Any gender other than m or f, a missing one included, becomes empty.
        user.setGender(gender.equals("m") ? "male" : gender.equals("f") ? "female" : "");
        user.setBirthDate(dateOf(json.optString("birthday"), ".", false));
        return user;
    }

    TreeMap<String, String> currentUserRequest() {
        // The method name is null, since the address itself answers with the signed-in user.
        return request(null);
    }

    TreeMap<String, String> usersRequest(String ids) {
        // Returns null because My.com has no call for other users. friendsRequest below does the
        // same for friends.
        return null;
    }

    TreeMap<String, String> friendsRequest() {
        return null;
    }
}

/*
 * Mail.Ru sign-in runs the SDK's authorization screen on the current activity and hands the
 * session's token, user id and lifetime to onSignedIn. Each REST call is a sorted parameter map
 * from request. sign stamps it with the app id, the session key and an md5 signature, errorOf
 * picks out error answers, and userOf maps a user object onto MCSUser. The app id and private key
 * are static and are set by ExternalSDK from the settings, so they must be read before login or
 * any signed call.
 */
package com.my.mcsocial;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ru.mail.android.sdk.MailRuAuth;

/**
 * Mail.Ru: the SDK's sign-in gives the session (session key and the user's id); the REST API answers
 * JSON to requests signed with the app's private key.
 */
public class MCSMailRu extends MCSHttpSocial {

    static class ExternalSDK implements MCSConfig.ExternalSDK {

        public String getSdkName() {
            return "MailRu";
        }

        public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
            // An attribute that is missing leaves its key null.
            Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
            APP_ID = settings.get("AppId");
            PRIVATE_KEY = settings.get("PrivateKey");
        }
    }

    private static String APP_ID, PRIVATE_KEY;
    private static MCSMailRu mInstance;

    /**
     * The instance is created lazily. Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized MCSMailRu instance() {
        if (mInstance == null) mInstance = new MCSMailRu();
        return mInstance;
    }

    public int socialId() {
        return MAILRU;
    }

    public void login(final LoginCallback callback) {
        MailRuAuth.requestAuthorization(MCSLifecycle.currentActivity(), APP_ID, new MailRuAuth.AuthListener() {
            public void onSuccess(JSONObject session) {
                // No session secret is passed, because Mail.Ru signs with the static private key
                // instead. The opt getters turn a missing field into "" for strings and 0 for
                // expires_in.
                onSignedIn(session.optString("access_token"), null, session.optString("x_mailru_vid"),
                        session.optLong("expires_in"), callback);
            }

            public void onError(String error) {
                onSignInFailed(error, callback);
            }
        });
    }

    String apiUrl() {
        return System.getProperty("mcsocial.mailru.url", "https://www.appsmail.ru/platform/api");
    }

    /** sig is the md5 of the user's id, the sorted "name=value" pairs and the private key. */
    void sign(TreeMap<String, String> params) {
        params.put("app_id", APP_ID);
        params.put("session_key", mToken);
        params.put("secure", "0");
        // Example with one parameter uids=5: the text is the user id followed by
        // app_id=<id>secure=0session_key=<token>uids=5, since TreeMap key order puts secure before
        // session_key. sig is the md5 of that text plus the private key, and it is put last, so it
        // is not part of what it signs.
        StringBuilder text = new StringBuilder(mUserId);
        for (Map.Entry<String, String> param : params.entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        params.put("sig", md5(text + PRIVATE_KEY));
    }

    /** An error answer: {"error": {"error_code": 102, "error_msg": "..."}}. */
    MCSocialException errorOf(Object answer) {
        // An answer that is not an object, such as a JSON array, or an object with no error object
        // yields null, which callers read as success.
        JSONObject error = answer instanceof JSONObject ? ((JSONObject) answer).optJSONObject("error") : null;
        return error != null ? new MCSocialException(error.optInt("error_code"), error.optString("error_msg")) : null;
    }

    /** sex is 0 for male and 1 for female, birthday "12.05.1990". */
    MCSUser userOf(JSONObject json) {
        MCSUser user = new MCSUser(socialId());
        user.setId(json.optString("uid"));
        user.setName(json.optString("nick"), "", json.optString("first_name"), json.optString("last_name"), "");
        // With no sex field the gender is empty. Any value other than 0 reads as female.
        user.setGender(!json.has("sex") ? "" : json.optInt("sex") == 0 ? "male" : "female");
        user.setBirthDate(dateOf(json.optString("birthday"), ".", false));
        JSONObject location = json.optJSONObject("location");
        if (location != null) {
            // Either part may be missing, in which case its name becomes "" before placeOf.
            JSONObject country = location.optJSONObject("country"), city = location.optJSONObject("city");
            user.setLocation(placeOf(country != null ? country.optString("name") : "", city != null ? city.optString("name") : ""));
        }
        return user;
    }

    /** Without uids, users.getInfo answers the signed-in user. */
    TreeMap<String, String> currentUserRequest() {
        return request("users.getInfo");
    }

    TreeMap<String, String> postRequest(MCSPost post) {
        return request("stream.post", "title", post.title(), "text", post.message(), "link1_href", post.link(), "img_url", post.pictureUrl());
    }

    TreeMap<String, String> inviteRequest(MCSInvite invite, String ids) {
        // The ids arrive as one string and are sent as uids. The invite's title is not sent.
        return request("friends.invite", "uids", ids, "text", invite.message());
    }
}

/*
 * Odnoklassniki sign-in stores the SDK's access token and session secret. Each REST call to fb.do
 * is a sorted parameter map, and sign finishes it with the app key, the json format and an md5
 * signature keyed by that secret. errorOf recognises error answers by error_code, and userOf maps
 * the requested USER_FIELDS onto MCSUser. Posting builds a mediatopic attachment as a JSON string,
 * and invites go through friends.appInvite.
 */
package com.my.mcsocial;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ru.ok.android.sdk.OkAuth;

/**
 * Odnoklassniki: the SDK's sign-in gives the session (access token and session secret); the REST API
 * (fb.do) answers JSON to requests signed with that secret.
 */
public class MCSOdnoklassniki extends MCSHttpSocial {

    static class ExternalSDK implements MCSConfig.ExternalSDK {

        public String getSdkName() {
            return "Odnoklassniki";
        }

        public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
            // A missing AppId or AppKey attribute leaves that static null.
            Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
            APP_ID = settings.get("AppId");
            APP_KEY = settings.get("AppKey");
        }
    }

    /**
     * The same field list is asked for the current user and for others, so userOf gets the same
     * shape from both requests.
     */
    private static final String USER_FIELDS = "uid,name,first_name,last_name,gender,birthday,location";
    private static String APP_ID, APP_KEY;
    private static MCSOdnoklassniki mInstance;

    public static synchronized MCSOdnoklassniki instance() {
        if (mInstance == null) mInstance = new MCSOdnoklassniki();
        return mInstance;
    }

    public int socialId() {
        return ODNOKLASSNIKI;
    }

    public void login(final LoginCallback callback) {
        OkAuth.requestAuthorization(MCSLifecycle.currentActivity(), APP_ID, new OkAuth.AuthListener() {
            public void onSuccess(JSONObject session) {
                // session_secret_key goes in as the secret, and sign ends each signature with it
                // as mSecret.
                onSignedIn(session.optString("access_token"), session.optString("session_secret_key"), null,
                        session.optLong("expires_in"), callback);
            }

            public void onError(String error) {
                onSignInFailed(error, callback);
            }
        });
    }

    String apiUrl() {
        return System.getProperty("mcsocial.odnoklassniki.url", "https://api.ok.ru/fb.do");
    }

    /** sig is the md5 of the sorted "name=value" pairs (all but the token) and the session secret. */
    void sign(TreeMap<String, String> params) {
        params.put("application_key", APP_KEY);
        params.put("format", "json");
        // Example with uids=5 and fields=F: in TreeMap key order the text is
        // application_key=<key>fields=Fformat=jsonuids=5, and sig is the md5 of that text plus the
        // secret.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        params.put("sig", md5(text + mSecret));
        // access_token is added only after sig, so it is sent but stays out of the signed text.
        // Putting it earlier would change every signature.
        params.put("access_token", mToken);
    }

    /** An error answer: {"error_code": 102, "error_msg": "..."}. */
    MCSocialException errorOf(Object answer) {
        // Any object with error_code counts as an error, whatever else it holds. Anything else,
        // arrays included, is success.
        if (answer instanceof JSONObject && ((JSONObject) answer).has("error_code")) {
            JSONObject error = (JSONObject) answer;
            return new MCSocialException(error.optInt("error_code"), error.optString("error_msg"));
        }
        return null;
    }

    /** gender is "male" or "female", birthday "1990-05-12" (or "05-12"). */
    MCSUser userOf(JSONObject json) {
        MCSUser user = new MCSUser(socialId());
        user.setId(json.optString("uid"));
        user.setName("", json.optString("name"), json.optString("first_name"), json.optString("last_name"), "");
        // The gender string is passed on unchanged, since it already reads male or female.
        user.setGender(json.optString("gender"));
        user.setBirthDate(dateOf(json.optString("birthday"), "-", true));
        JSONObject location = json.optJSONObject("location");
        // countryName and city become "" when they are absent.
        if (location != null) user.setLocation(placeOf(location.optString("countryName"), location.optString("city")));
        return user;
    }

    TreeMap<String, String> currentUserRequest() {
        return request("users.getCurrentUser", "fields", USER_FIELDS);
    }

    TreeMap<String, String> usersRequest(String ids) {
        return request("users.getInfo", "uids", ids, "fields", USER_FIELDS);
    }

    /** A topic on the user's feed: the message's text and the link; the answer is the topic's id. */
    TreeMap<String, String> postRequest(MCSPost post) {
        // Example: message Hi with link L gives the attachment
        // {"media":[{"type":"text","text":"Hi"},{"type":"link","url":"L"}]}. With no link, only
        // the text item is sent.
        JSONArray media = new JSONArray();
        try {
            media.put(new JSONObject().put("type", "text").put("text", post.message()));
            if (post.link() != null) media.put(new JSONObject().put("type", "link").put("url", post.link()));
            return request("mediatopic.post", "type", "USER", "attachment", new JSONObject().put("media", media).toString());
        } catch (Exception e) {
            // A JSONException from put is wrapped in an unchecked IllegalArgumentException, so
            // callers of postRequest handle no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    TreeMap<String, String> inviteRequest(MCSInvite invite, String ids) {
        // Only the message goes with the ids, and the invite's title is not sent.
        return request("friends.appInvite", "uids", ids, "text", invite.message());
    }
}

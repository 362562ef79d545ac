// Stand-in for MRGS's notification (the maker's services SDK): keeps its id, texts, icon and custom view.
package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MRGSPushNotification {
    final int id;
    private String title;
    private final String message;
    private String largeIcon = "";
    int customViewResId;
    final Map<Integer, Integer> customImages = new HashMap<Integer, Integer>();
    final Map<Integer, String> customTexts = new HashMap<Integer, String>();

    public MRGSPushNotification(int id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public String getJson() {
        try {
            return new JSONObject().put("id", id).put("title", title).put("message", message).put("largeIcon", largeIcon).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setCustomViewResId(int layoutResId) {
        customViewResId = layoutResId;
    }

    public void setCustomImage(int viewId, int drawableResId) {
        customImages.put(viewId, drawableResId);
    }

    public void setCustomTextString(int viewId, String text) {
        customTexts.put(viewId, text);
    }
}

/*
 * Bridges native code to gift requests on the MCSFacebook backend. Static Java entry points start
 * an operation on MCSFacebook.instance(), and the matching native Success or Error method receives
 * the outcome as strings. Each result is posted through
 * MCSocialCpp.threadHelper.runOnNecessaryThread before the native method runs. Native code is
 * therefore entered on the thread that helper picks, not on whatever thread delivered the
 * callback.
 */
package com.my.mcsocial;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MCSocialFacebookHelper {

	static final String TAG = "MCSocialFacebookHelper";

	/**
	 * Implemented in native code; each pair reports one operation's outcome, with errors passed as
	 * text.
	 */
	static public native void onGiftRequestSuccess(String requestId);

	static public native void onGiftRequestError(String error);

	static public native void onCheckRequestsSuccess(String requestIds);

	static public native void onCheckRequestsError(String error);

	static public native void onDeleteRequestSuccess(String requestId);

	static public native void onDeleteRequestError(String error);

	/**
	 * toIds is a comma-separated id list split without trimming. "1,2" becomes recipients "1" and
	 * "2", while "1, 2" keeps a leading space on the second.
	 */
	public static void sendGiftRequest(final String objectId, final String requestId, final String toIds, final String title, final String message) {
		Log.i(TAG, "Call facebookSendGift with params: " + objectId + ", " + requestId + ", " + toIds + ", " + title + ", " + message);

        MCSGift gift = new MCSGift();
        gift.setObjectId(objectId);
        gift.setMessage(message);
        gift.setTitle(title);
        gift.toUsers(Arrays.asList(toIds.split(",")));

        MCSFacebook.instance().sendGift(gift, new MCSocial.GiftCallback() {
            @Override
            public void onSuccess(final MCSGift gift) {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Gift request success! " + gift.getRequestId());
                        onGiftRequestSuccess(gift.getRequestId());
                    }
                });
            }

            @Override
            public void onError(final MCSocialException exception) {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Gift request failed! " + exception.toString());
                        onGiftRequestError(exception.toString());
                    }
                });
            }
        });
	}

	/**
	 * Expects a JSON object whose data array holds objects with an id, and joins the ids with
	 * commas. Two entries with ids a and b give "a,b"; an empty array gives an empty string.
	 * org.json's getJSONArray throws when data is missing or not an array, so that case, like a
	 * missing id, reaches onCheckRequestsError.
	 */
	public static void checkRequests() {

		MCSFacebook.instance().checkGifts(new MCSocial.GiftCheckCallback() {
			@Override public void onSuccess(String requestIds) {
				JSONTokener tokener = new JSONTokener(requestIds);
				try {
					JSONObject object = (JSONObject) tokener.nextValue();
					if (object != null && object.getJSONArray("data") != null) {
						JSONArray jsonArray = object.getJSONArray("data");
						String ids = "";
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Adds the separator only once ids is non-empty, so the result never
							// starts with a comma.
							ids += ids.length() > 0 ? "," : "";
							ids += jsonObject.getString("id");
						}
						final String finalRequestIds = ids;
						MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								onCheckRequestsSuccess(finalRequestIds);
							}
						});
					}
				} catch (final JSONException e) {
					MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
						@Override
						public void run() {
							onCheckRequestsError(e.toString());
						}
					});
				}
			}

			@Override public void onError(final MCSocialException exception) {
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
					@Override public void run() {
						onCheckRequestsError(exception.toString());
					}
				});
			}
		});
	}

	/**
	 * Reports back the requestId it was given rather than the server response. On failure it sends
	 * a fixed message instead of the exception text.
	 */
	private static void deleteRequestWithId(final String requestId) {
		MCSFacebook.instance().deleteRequestByRequestId(requestId, new MCSocial.DeleteRequestCallback() {
			@Override public void onSuccess(String response) {
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
					@Override
					public void run() {
						onDeleteRequestSuccess(requestId);
					}
				});
			}

			@Override public void onError(MCSocialException exception) {
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
					@Override
					public void run() {
						onDeleteRequestError("Incorrect response");
					}
				});
			}
		});
	}
}

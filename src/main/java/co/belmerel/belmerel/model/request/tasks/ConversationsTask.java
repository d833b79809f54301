/*
 * Loads a page of the user's conversation list, starting at the offset from, with an optional
 * limit. Each object in the conversations array becomes a Conversation. Its uid, pictures and
 * block value come from the nested user object, and its name, subtitle, type and new flag come
 * from the entry itself. The listener and getResult get a Result with the list and the more flag,
 * or null on failure.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Conversation;
import co.belmerel.belmerel.model.data.Pictures;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationsTask extends RequestTask {
	private int from;
	private int limit;
	private Result mResult;

	public ConversationsTask(Context context, int from, int limit) {
		super(context);
		this.from = from;
		this.limit = limit;

		settings = ((Settings) context.getApplicationContext());
		mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// from is always sent, including 0.
		this.params.add(new BasicNameValuePair("from", String.valueOf(from)));

		// A limit of 0 leaves the parameter out.
		if (limit != 0) {
			this.params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		}

		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			JSONArray convArray = response.optJSONArray("conversations");
			// Without a conversations array the listener still gets the fresh Result, with
			// conversations null and more false.
			if (convArray != null) { // conversations found
				ArrayList<Conversation> conversations = new ArrayList<Conversation>();

				for (int i = 0; i < convArray.length(); i++) {
					JSONObject convObj = convArray.optJSONObject(i);

					if (convObj != null) { // there is a conversation to be
											// found
						Conversation conversation = new Conversation();
						// Every entry must contain a user object: optJSONObject returns null when
						// it is absent, and the chained call would then throw
						// NullPointerException.
						conversation.setUid(convObj.optJSONObject("user")
								.optString("uid"));

						JSONArray picArray = convObj.optJSONObject("user")
								.optJSONArray("pictures");

						// When user has no pictures array, the conversation's pictures are left
						// unset rather than set to an empty list.
						if (picArray != null) { // pictures found
							ArrayList<Pictures> pictures = new ArrayList<Pictures>();

							for (int j = 0; j < picArray.length(); j++) {
								JSONObject picObj = picArray.optJSONObject(j);

								if (picObj != null) { // there is a picture
									Pictures picture = new Pictures();
									picture.setId(picObj.optString("id"));
									picture.setOrder(picObj.optString("order"));
									picture.setUrl(picObj.optString("url"));
									pictures.add(picture);
								}
							}
							conversation.setPictures(pictures);
						}

						conversation.setName(convObj.optString("name"));
						conversation.setSubtitle(convObj.optString("subtitle"));
						conversation.setType(convObj.optString("type"));
						conversation.setNew(convObj.optBoolean("new"));
						// block is read as an int from the user object, and is 0 when missing.
						conversation.setBlocked(convObj.optJSONObject("user").optInt("block"));
						
						conversations.add(conversation);
					}
				}
				mResult.more = response.optBoolean("more");
				mResult.conversations = conversations;
			}
		} else {
			// Error
			mResult = null;
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.ConversationsTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	public static class Result {
		public ArrayList<Conversation> conversations;
		public boolean more;
	}
}

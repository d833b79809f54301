/*
 * Fetches one page of messages in the conversation with a given user. The query is built from
 * optional after and before cursors, an optional limit and a poll flag. On success the messages
 * array is parsed into Message objects, and a Result is filled with them, the server's more flag
 * and the caller's direction. On failure the Result becomes null. The listener and getResult both
 * see that same Result.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Message;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationTask extends RequestTask {

	private String id;
	private String after;
	private String before;
	private int pollInt;
	private int limit;
	/**
	 * Never sent to the server; it is copied into the Result so the caller knows which way this
	 * page was requested.
	 */
	private int direction;
	private boolean poll;
	private Result mResult;

	public ConversationTask(Context context, String id, int limit,
			String after, String before, boolean poll, int direction) {
		super(context);
		this.id = id;
		this.after = after;
		this.before = before;
		this.poll = poll;
		this.limit = limit;
		this.direction = direction;
		if (this.poll) {
			pollInt = 1;
		} else {
			pollInt = 0;
		}

		settings = ((Settings) context.getApplicationContext());
		mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("user_id", id));

		// after and before must not be null because methods are called on them; an empty string
		// leaves that cursor out.
		if (!after.equalsIgnoreCase("")) {
			this.params.add(new BasicNameValuePair("after", after));
		}
		if (!before.equalsIgnoreCase("")) {
			this.params.add(new BasicNameValuePair("before", before));
		}

		// A limit of 0 leaves the parameter out.
		if (limit != 0) {
			this.params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		}

		// poll is always sent, as "1" for true or "0" for false.
		this.params.add(new BasicNameValuePair("poll", poll ? "1" : "0"));

		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			JSONArray messagesArray = response.optJSONArray("messages");
			// Without a messages array the listener still gets the fresh Result, with messages
			// null, more false and direction 0.
			if (messagesArray != null) { // conversation found
				ArrayList<Message> messages = new ArrayList<Message>();
				for (int i = 0; i < messagesArray.length(); i++) {
					JSONObject messageObj = messagesArray.optJSONObject(i);
					// Array entries that are not objects are skipped.
					if (messageObj != null) {

						Message message = new Message();
						message.setId(messageObj.optString("id"));
						message.setTimestamp(messageObj.optLong("timestamp"));
						message.setMessage(messageObj.optString("message"));

						// A missing sender object or picture is caught and printed, and the
						// message is still added without a url.
						try {
							message.setUrl(messageObj.getJSONObject("sender")
									.getString("picture"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						message.setRole(messageObj.optString("role"));

						messages.add(message);
					}
				}

				mResult.more = response.optBoolean("more");
				mResult.messages = messages;
				mResult.direction = direction;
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
		return TaskId.ConversationTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	public static class Result {
		public ArrayList<Message> messages;
		public boolean more;
		public int direction;
	}
}

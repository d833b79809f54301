/*
 * Loads a page of check-ins for an event, always sending event_id, from and limit. Each object in
 * the checkins array becomes a Checkins record holding user details, mutual counts, status and
 * pictures. The raw pictures array is stored along with a parsed list of Pictures. The listener
 * and getResult receive a Result with the list, the more flag and the server's error and task
 * integers, or null when the request fails.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Checkins;
import co.belmerel.belmerel.model.data.Pictures;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCheckinsTask extends RequestTask {
	private String eventId;
	private int from;
	private int limit;
	private Result mResult;
	private Context context;

	public GetCheckinsTask(Context context, String eventId, int from, int limit) {
		super(context);
		this.context = context;
		this.eventId = eventId;
		this.from = from;
		this.limit = limit;

		settings = ((Settings) context.getApplicationContext());
		mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("event_id", eventId));
		this.params.add(new BasicNameValuePair("from", String.valueOf(from)));
		// Unlike the conversation tasks, limit is sent even when it is 0.
		this.params.add(new BasicNameValuePair("limit", String.valueOf(limit)));

		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			JSONArray checkinArray = response.optJSONArray("checkins");
			// Without a checkins array the listener still gets the fresh Result: checkins null,
			// more false, errors and task 0, since those fields are only read inside this branch.
			if (checkinArray != null) { // checkins found
				ArrayList<Checkins> checkins = new ArrayList<Checkins>();

				for (int i = 0; i < checkinArray.length(); i++) {
					// Array entries that are not objects are skipped.
					JSONObject checkinObj = checkinArray.optJSONObject(i);

					if (checkinObj != null) { // there is a checkin to be found
						Checkins checkin = new Checkins();
						checkin.setUid(checkinObj.optString("uid"));
						checkin.setAge(checkinObj.optString("age"));
						checkin.setCheckedIn(checkinObj.optBoolean("checkedIn"));
						checkin.setMutualFriend(checkinObj
								.optInt("mutualFriend"));
						checkin.setMutualInterest(checkinObj
								.optInt("mutualInterest"));
						checkin.setName(checkinObj.optString("name"));
						checkin.setStatus(checkinObj.optInt("status"));
						checkin.setUrl(checkinObj.optString("url"));
						checkin.setBelmerelUser(checkinObj.optBoolean("belmerelUser"));
						// The same pictures array is used twice: stored raw here and parsed into
						// Pictures objects below.
						checkin.setPicturesArray(checkinObj
								.optJSONArray("pictures"));

						JSONArray picturesArray = checkinObj
								.optJSONArray("pictures");
						// With no pictures array, the parsed pictures list is left unset.
						if (picturesArray != null) { // pictures found
							ArrayList<Pictures> pictures = new ArrayList<Pictures>();
							for (int j = 0; j < picturesArray.length(); j++) {
								JSONObject pictureObj = picturesArray.optJSONObject(j);

								// Picture entries that are not objects are skipped.
								if (pictureObj != null) { // there is a picture
									Pictures picture = new Pictures();
									picture.setId(pictureObj.optString("id"));
									picture.setOrder(pictureObj
											.optString("order"));
									picture.setUrl(pictureObj.optString("url"));
									pictures.add(picture);
								}
							}
							checkin.setPictures(pictures);
						}

						checkins.add(checkin);
					}
				}
				mResult.more = response.optBoolean("more");
				mResult.checkins = checkins;
				// The server's error field goes into errors; optInt gives 0 when it is missing.
				mResult.errors = response.optInt("error");
				mResult.task = response.optInt("task");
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
		return TaskId.GetCheckinsTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	/**
	 * Holder filled in place on success; the listener receives null instead when the request
	 * fails.
	 */
	public static class Result {
		public ArrayList<Checkins> checkins;
		public boolean more;
		public int errors;
		public int task;
	}
}

/*
 * Fetches one page of an event's attendees and delivers them as a Result with an attendee list and
 * the reply's task number. The request carries the event id, a start position, an optional page
 * size and a reset flag. The reply's attendees array becomes Attendee objects, each with its own
 * list of Pictures. A failed request gives the listener null.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Attendee;
import co.belmerel.belmerel.model.data.Pictures;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveEventAttendeesTask extends RequestTask {

	private Context context;
	private Result mResult;
	private String id;
	private int from;
	/**
	 * Zero means no limit parameter is sent.
	 */
	private int limit;
	private boolean reset;

	public RetrieveEventAttendeesTask(Context context,String eventId, int from, int limit, boolean reset) {
		super(context);
		this.context = context;
		this.id = eventId;
		this.from=from;
		this.limit=limit;
		this.reset=reset;
		this.settings = (Settings) context.getApplicationContext();
		mResult = new Result();

	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		
		// add parameters
		this.params.add(new BasicNameValuePair("event_id", id));
		this.params.add(new BasicNameValuePair("from", String.valueOf(from)));
		if (limit != 0) this.params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		// Sent as text: a reset of true becomes "1" and false becomes "0".
		this.params.add(new BasicNameValuePair("reset", (reset) ? "1" : "0"));
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if(result) {

			JSONArray attendeesArray = response.optJSONArray("attendees");

			ArrayList<Attendee> attendees = new ArrayList<Attendee>();
			if (attendeesArray != null) {
				for (int i = 0; i < attendeesArray.length(); i++) {
					JSONObject obj = attendeesArray.optJSONObject(i);
					// optJSONObject returns null for entries that are not objects; those are
					// skipped and the rest of the list is still read.
					if(obj != null) {
						Attendee attendee = new Attendee();

						// Absent text fields become empty strings and absent numbers or flags
						// become 0 or false.
						attendee.setAge(obj.optString("age"));
						attendee.setCheckedIn(obj.optBoolean("checkedIn"));
						attendee.setMutualFriend(obj.optInt("mutualFriend"));
						attendee.setMutualInterest(obj.optInt("mutualInterest"));
						attendee.setName(obj.optString("name"));
						attendee.setBelmerelUser(obj.optBoolean("belmerelUser"));

						// Missing pictures leave the attendee with an empty list, never null.
						JSONArray picturesArray = obj.optJSONArray("pictures");
						
						ArrayList<Pictures> pictures = new ArrayList<Pictures>();
						if (picturesArray != null) {
							for (int j = 0; j < picturesArray.length(); j++) {
								
								JSONObject pictureObj = picturesArray.optJSONObject(j);
								if(pictureObj != null) {
									Pictures pic = new Pictures();

									pic.setId(pictureObj.optString("id"));
									pic.setOrder(pictureObj.optString("order"));
									pic.setUrl(pictureObj.optString("url"));
									
									pictures.add(pic);
								}
								
							}
						}
						attendee.setPictures(pictures);
						attendee.setUid(obj.optString("uid"));
						attendees.add(attendee);
					}
				}
			}

			// optInt gives 0 when task is absent.
			mResult.task = response.optInt("task");
			mResult.attendees = attendees;
		} else {
			mResult = null;
		}

		if(getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.RetrieveEventAttendeesTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	public static class Result {
		public int task;
		public ArrayList<Attendee> attendees;
	}

}

/*
 * Sends a like for one attendee of an event and turns the reply into a Result for the task
 * listener. The constructor captures the user, event, attendee and route. The background step
 * appends them as request parameters before handing off to the parent. The post-execute step runs
 * the parent's handling first, then reads the inherited response object, building the attendee
 * list and a popup on success and setting the result to null on failure. Either way the listener,
 * if set, receives the task id and that result, which getResult also returns afterwards.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Attendee;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.data.Popup;
import co.belmerel.belmerel.model.data.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LikeUserTask extends RequestTask {

	private Context context;
	private String userId;
	private String eventId;
	private String attendee;
	private String responseRoute;
	
	/**
	 * Created in the constructor and filled only on success. It is replaced by null when the
	 * request fails, so callers of getResult must handle null.
	 */
	private Result mResult;
	
	public static class Result {
		public ArrayList<Attendee> attendees;
		public boolean match;
		public Popup popup;
		public int error;
		public boolean fakeAttendees;
		/**
		 * Echoes the constructor's route back to the listener unchanged.
		 */
		public String responseRoute;
		
	}
	
	public LikeUserTask(Context context, String userId, String eventId, String attendee, String responseRoute) {
		super(context);
		this.context = context;
		this.eventId = eventId;
		this.attendee = attendee;
		this.userId = userId;
		this.responseRoute = responseRoute;
		// The cast requires the application context to be a Settings instance; any other
		// Application class throws ClassCastException here.
		this.settings = (Settings) this.context.getApplicationContext();
		this.mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// Appended before delegating, so all three pairs are already in the inherited list when
		// the parent's step runs.
		this.params.add(new BasicNameValuePair("user_id", userId));
		this.params.add(new BasicNameValuePair("eid", eventId));
		this.params.add(new BasicNameValuePair("attendee", attendee));
		return super.doInBackground(params);
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// Missing keys don't throw. The opt reads give null for arrays and objects, "" for
			// strings, and 0 or false for numbers and flags, so a reply without "attendees" yields
			// an empty list, not null.
			JSONArray attendeesArray = response.optJSONArray("attendees");
			ArrayList<Attendee> attendees = new ArrayList<Attendee>();
			if (attendeesArray != null) {
				for (int i = 0; i < attendeesArray.length(); i++) {
					JSONObject att = attendeesArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array; for example, [{...}, 5, {...}] gives two attendees.
					if (att != null) {
						Attendee attendee = new Attendee();
						
						attendee.setAge(att.optString("age"));
						attendee.setCheckedIn(att.optBoolean("checkedIn"));
						attendee.setMutualFriend(att.optInt("mutualFriend"));
						attendee.setMutualInterest(att.optInt("mutualInterest"));
						attendee.setName(att.optString("name"));
						attendee.setBelmerelUser(att.optBoolean("belmerelUser"));
						
						JSONArray picturesArray = att.optJSONArray("pictures");
						ArrayList<Pictures> pictures = new ArrayList<Pictures>();
					
						if (picturesArray != null) {
							for (int j = 0; j < picturesArray.length(); j++) {
								JSONObject pic = picturesArray.optJSONObject(j);
								if (pic != null) {
									Pictures picture = new Pictures();
									
									picture.setId(pic.optString("id"));
									picture.setOrder(pic.optString("order"));
									picture.setUrl(pic.optString("url"));
									
									pictures.add(picture);
								}
							}
						}
						// Every attendee gets a pictures list, which is empty when "pictures" is
						// absent or holds no objects.
						attendee.setPictures(pictures);
						attendee.setUid(att.optString("uid"));
						attendee.setStatus(att.optInt("status"));
						
						attendees.add(attendee);
					}
				}
			}
			JSONObject popupObject = response.optJSONObject("popup");
			// A Popup is created unconditionally, so the result's popup is never null; without a
			// "popup" object it keeps whatever its own constructor sets.
			Popup popup = new Popup();
			
			if (popupObject != null) {
				popup.setText(popupObject.optString("text"));
				popup.setType(popupObject.optString("type"));
				JSONObject userObject = popupObject.optJSONObject("user");
				
				// Without a "user" object the popup's user is left unset, while the other popup
				// fields are still read.
				if (userObject != null) {
					User user = new User();
					user.setName(userObject.optString("name"));
					user.setStatus(userObject.optString("status"));
					user.setUid(userObject.optString("uid"));
					user.setBlock(userObject.optInt("block"));
					popup.setUser(user);
				}
				popup.setUser1(popupObject.optString("user1"));
				popup.setUser2(popupObject.optString("user2"));
			}
			
			mResult.fakeAttendees = response.optBoolean("attendees");
			mResult.popup = popup;
			mResult.match = response.optBoolean("match");
			mResult.attendees = attendees;
			mResult.error = response.optInt("error");
			mResult.responseRoute = responseRoute;
		} else {
			mResult = null;
		}
		// The listener is told on both outcomes; without one, the result is reachable only through
		// getResult.
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}			
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.LikeUserTask;
	}
	
	public Object getResult() {
		return this.mResult;
	}
	
}

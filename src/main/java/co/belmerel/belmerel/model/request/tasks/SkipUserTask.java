/*
 * Skips an attendee within an event and returns the refreshed attendee list from the reply. The
 * user id, event id and attendee are appended as form parameters before delegating to the
 * inherited request logic. onPostExecute parses the reply's "attendees" array, including nested
 * pictures, into Attendee objects. The field mapping is the same as RetrievePeopleYouLikeTask uses
 * for Match. On failure, the listener and getResult get null.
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

public class SkipUserTask extends RequestTask {
	private Result mResult;
	private String userId;
	private String eventId;
	/**
	 * Inside the parsing loop, a local Attendee named attendee hides this String field. The field
	 * is only used for the request parameter.
	 */
	private String attendee;
	private Context context;

	public SkipUserTask(Context context, String userId, String eventId, String attendee) {
		super(context);
		this.context = context;
		this.userId = userId;
		this.eventId = eventId;
		this.attendee = attendee;
        this.settings = (Settings) context.getApplicationContext();
        mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("user_id", userId));
		// The event id is sent under the key "eid", not "event_id" as in the other event tasks.
		this.params.add(new BasicNameValuePair("eid", eventId));
		this.params.add(new BasicNameValuePair("attendee", attendee));

        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {            
            // A missing "attendees" array still yields an empty list on success.
            JSONArray attendeesArray = response.optJSONArray("attendees");
            ArrayList<Attendee> attendees = new ArrayList<Attendee>();
            
            if (attendeesArray != null) {
	            for (int i = 0; i < attendeesArray.length(); i++) {
	                // Null entries, and any element that is not a JSON object, are skipped.
	                JSONObject attendeeObj = attendeesArray.optJSONObject(i);              
	                if (attendeeObj != null) {
	                	Attendee attendee = new Attendee();                	
	                	// Absent fields fall back to "", false and 0 through the opt getters.
	                	attendee.setAge(attendeeObj.optString("age"));
	                	attendee.setCheckedIn(attendeeObj.optBoolean("checkedIn"));
	                	attendee.setMutualFriend(attendeeObj.optInt("mutualFriend"));
	                	attendee.setMutualInterest(attendeeObj.optInt("mutualInterest"));
	                	attendee.setName(attendeeObj.optString("name"));
	                	attendee.setBelmerelUser(attendeeObj.optBoolean("belmerelUser"));

	                	// An empty pictures list is stored when the entry has no "pictures" array.
	                	// Non-object picture entries are dropped.
	                	JSONArray picturesArray = attendeeObj.optJSONArray("pictures");                	
	                	ArrayList<Pictures> pictures = new ArrayList<Pictures>();
	                	
	                	if (picturesArray != null) {
	    	            for (int count = 0; count < picturesArray.length(); count++) {
	    	                JSONObject pictureObj = picturesArray.optJSONObject(count);              
	    	                if (pictureObj != null) {
	    	                	Pictures picture = new Pictures();
	    	                	picture.setId(pictureObj.optString("id"));
	    	                	picture.setOrder(pictureObj.optString("order"));
	    	                	picture.setUrl(pictureObj.optString("url"));
	    	                	
	    	                	pictures.add(picture);
	    	                }
	    	            }
	                	}
	    	            
	    	            attendee.setPictures(pictures);
	                	attendee.setUid(attendeeObj.optString("uid"));
	                	attendee.setStatus(attendeeObj.optInt("status"));
	                	
	                	attendees.add(attendee);
	                }
	            }
            }
            // Here "error" is read as a string, "" when absent, whereas RetrieveUserEventsTask
            // reads the same key as an int.
            mResult.error = response.optString("error");
            mResult.attendees = attendees;
        } else {
        	mResult = null;
        }

        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), mResult);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.SkipUserTask;
    }

    @Override
    public Object getResult() {
        return mResult;
    }
    
	/**
	 * Carries both the attendee list and the error string to the listener, which must cast the
	 * Object it receives.
	 */
	public static class Result {
		public ArrayList<Attendee> attendees;
		public String error;
	}
}

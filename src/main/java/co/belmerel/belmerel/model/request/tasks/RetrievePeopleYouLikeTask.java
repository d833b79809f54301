/*
 * Fetches one page of the people liked within an event and turns the JSON reply into Match
 * objects. The constructor stores the event id and the paging window. doInBackground appends them
 * to the inherited params list before handing over to the base class. onPostExecute parses the
 * "likes" array, including each entry's nested "pictures" array, into a Result. The restoreState
 * flag is never sent as a parameter; it is only copied into the Result so the listener can see it
 * alongside the page.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Match;
import co.belmerel.belmerel.model.data.Pictures;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrievePeopleYouLikeTask extends RequestTask {
	/**
	 * Created once in the constructor and filled in place on success. On failure it is replaced by
	 * null, so the listener and getResult never see a partially filled Result.
	 */
	private Result mResult;
	private String eventId;
	private int from;
	private int limit;
	private Context context;
	/**
	 * Echoed back unchanged in Result.restoreState and not used in the request itself.
	 */
	private boolean restoreState;
	
	public RetrievePeopleYouLikeTask(Context context, String eventId, int from, int limit, boolean restoreState) {
		super(context);
		this.context = context;
		this.eventId = eventId;
		this.from = from;
		this.limit = limit;
		this.restoreState = restoreState;
        this.settings = (Settings) context.getApplicationContext();
        mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// These are added to the inherited list before calling the base doInBackground, so they
		// are present when it runs. from and limit travel as decimal strings; for example from=40
		// and limit=20 become "40" and "20".
		this.params.add(new BasicNameValuePair("event_id", eventId));
		this.params.add(new BasicNameValuePair("from", String.valueOf(from)));
		this.params.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            // A missing or non-array "likes" value gives null here. matches is still created, so a
            // successful Result always carries a list, possibly empty.
            JSONArray matchesArray = response.optJSONArray("likes");
            ArrayList<Match> matches = new ArrayList<Match>();
            
            if (matchesArray != null) {
	            for (int i = 0; i < matchesArray.length(); i++) {
	                // Null entries, and any element that is not a JSON object, are skipped.
	                JSONObject matchObj = matchesArray.optJSONObject(i);              
	                if (matchObj != null) {
	                	Match match = new Match();                	
	                	// The org.json opt getters fall back to "", false and 0 for absent fields.
	                	// A sparse entry therefore still becomes a Match filled with defaults
	                	// instead of failing.
	                	match.setAge(matchObj.optString("age"));
	                	match.setCheckedIn(matchObj.optBoolean("checkedIn"));
	                	match.setMutualFriend(matchObj.optInt("mutualFriend"));
	                	match.setMutualInterest(matchObj.optInt("mutualInterest"));
	                	match.setName(matchObj.optString("name"));
	                	match.setBelmerelUser(matchObj.optBoolean("belmerelUser"));

	                	// An absent "pictures" array leaves an empty list on the Match, never
	                	// null. Picture entries that are not objects are dropped, just as the
	                	// outer loop drops non-object likes.
	                	JSONArray picturesArray = matchObj.optJSONArray("pictures");                	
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
	    	            
	    	            match.setPictures(pictures);               
	                	match.setUid(matchObj.optString("uid"));
	                	match.setStatus(matchObj.optInt("status"));
	                	
	                	matches.add(match);
	                }
	            }
            }
            // "more" and "modified" default to false when the reply omits them.
            mResult.more = response.optBoolean("more");
            mResult.matches = matches;
            mResult.modified = response.optBoolean("modified");
            mResult.restoreState = restoreState;
        } else {
        	mResult = null;
        }

        // The listener is optional. Without one, the outcome is still available through getResult.
        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), mResult);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.RetrievePeopleYouLikeTask;
    }

    @Override
    public Object getResult() {
        return mResult;
    }
    
	/**
	 * A plain holder handed to the listener as an Object. The receiver must cast it, using the
	 * TaskId to tell it apart from other tasks' results.
	 */
	public static class Result {
		public ArrayList<Match> matches;
		public boolean more;
		public boolean modified;
		public boolean restoreState;
	}
}

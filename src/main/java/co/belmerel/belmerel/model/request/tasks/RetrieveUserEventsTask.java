/*
 * Fetches a page of the user's events, optionally filtered by a search query, and converts the
 * reply's "events" array into Event objects. The paging and query values are appended as form
 * parameters before delegating to the inherited request logic. Optional values are left out when
 * they are 0 or empty. On success, onPostExecute also copies the reply's "error" code and "more"
 * flag into the Result. On failure, the listener and getResult see null.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Event;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveUserEventsTask extends RequestTask {
	private Result mResult;
	private int from;
	private int limit;
	/**
	 * The "" initializer is overwritten by the constructor argument, which may be null.
	 * doInBackground checks for both null and empty.
	 */
	private String query = "";
	private Context context;
	
	public RetrieveUserEventsTask(Context context, int from, int limit, String query) {
		super(context);
		this.context = context;
		this.from = from;
		this.limit = limit;
		this.query = query;
        this.settings = (Settings) context.getApplicationContext();
        mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// from is always sent, even when it is 0.
		this.params.add(new BasicNameValuePair("from", String.valueOf(from)));

		// A limit of 0 omits the parameter entirely. For example, from=0 and limit=0 send only
		// "from". Negative values are still sent.
		if (limit != 0) {
			this.params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		}

		// Only a non-null, non-empty query is sent. equalsIgnoreCase("") matches only the empty
		// string, so a query of " " is still added.
		if (query != null && !query.equalsIgnoreCase("")) {
			this.params.add(new BasicNameValuePair("query", query));
		}

        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            JSONArray eventArray = response.optJSONArray("events");
            ArrayList<Event> events = new ArrayList<Event>();
            Event event;
            
            if (eventArray != null) {
	            for (int i = 0; i < eventArray.length(); i++) {
	                JSONObject eventObj = eventArray.optJSONObject(i);                
	                event = new Event();
	                event.setAttendeeCount(eventObj.optInt("attendeeCount"));
	                
	                // Each attendee value is stored through toString. Strings pass through
	                // unchanged, and a number such as 123 becomes "123".
	                ArrayList<String> attendees = new ArrayList<String>();
	                JSONArray attendeesArray = eventObj.optJSONArray("attendees");
	                if (attendeesArray != null) {
	    	            for (int aa = 0; aa < attendeesArray.length(); aa++) {
	    	                attendees.add(attendeesArray.opt(aa).toString());
	    	            }
	                }
	                event.setAttendees(attendees);
	                event.setCover(eventObj.optString("cover"));
	                event.setEventName(eventObj.optString("eventName"));	                
	                event.setHighlighted(eventObj.optBoolean("highlighted"));
	                event.setId(eventObj.optString("id"));
	                // liked, likedMe, match, newLikedMe and newMatch are counts read with optInt,
	                // so absent fields become 0.
	                event.setLiked(eventObj.optInt("liked"));
	                event.setLikedMe(eventObj.optInt("likedMe"));
	                event.setLogo(eventObj.optString("logo"));
	                event.setMatch(eventObj.optInt("match"));
	                event.setName(eventObj.optString("name"));
	                event.setNewLikedMe(eventObj.optInt("newLikedMe"));
	                event.setNewMatch(eventObj.optInt("newMatch"));
	                event.setStart(eventObj.optLong("start"));
	                	                	                	                
	                events.add(event);
	            }
            }
            // The "error" field is read as an int here and stored even on success. It is 0 when
            // absent.
            mResult.error = response.optInt("error");
            mResult.events = events;
            // more is false when the reply omits it, which callers can treat as the last page.
            mResult.more = response.optBoolean("more");
        } else {
        	mResult = null;
        }

        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), mResult);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.RetrieveUserEventsTask;
    }

    @Override
    public Object getResult() {
        return mResult;
    }
    
	public static class Result {
		public int error;
		public ArrayList<Event> events;
		public boolean more;		
	}
}

/*
 * Fetches upcoming parties for a given id with offset paging and converts the reply's "events"
 * array into NextParty objects. The id and offset are always sent; the limit is sent only when
 * nonzero. onPostExecute stores a non-null list on success and reports null on failure.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.NextParty;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveUserNextPartyTask extends RequestTask {
	private Result mResult;
	private int limit;
	private int offset;
	private String id;
	private Context context;
	
	public RetrieveUserNextPartyTask(Context context, String id, int offset, int limit) {
		super(context);
		this.context = context;
		this.id = id;
		this.offset = offset;
		this.limit = limit;		
        this.settings = (Settings) context.getApplicationContext();
        mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {	
		// Added before calling the base doInBackground, so all three values are in the inherited
		// list when it runs. For example, offset=10 becomes "10".
		this.params.add(new BasicNameValuePair("id", id));
		this.params.add(new BasicNameValuePair("offset", String.valueOf(offset)));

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
            // Reads the same "events" key as the user events task but maps different fields.
            JSONArray nextPartyArray = response.optJSONArray("events");
            ArrayList<NextParty> nextParty = new ArrayList<NextParty>();           
            
            if (nextPartyArray != null) {
	            for (int i = 0; i < nextPartyArray.length(); i++) {
	                JSONObject nextObj = nextPartyArray.optJSONObject(i);
	                
	                if (nextObj != null) {
	                	NextParty next = new NextParty();	                	
	                	next.setLocation(nextObj.optString("location"));
	                	next.setName(nextObj.optString("name"));
	                	// The JSON "logo" value is stored through setUrl. "start_time" is kept as
	                	// the raw string via setTime, without parsing.
	                	next.setUrl(nextObj.optString("logo"));
	                	next.setEid(nextObj.optString("eid"));
	                	next.setTime(nextObj.optString("start_time"));
	                	nextParty.add(next);
	                }
	            }
            }
            // Always a list on success, empty when the array is missing or holds no objects.
            mResult.nextParty = nextParty;            
        } else {
        	mResult = null;
        }

        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), mResult);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.RetrieveUserNextPartyTask;
    }

    @Override
    public Object getResult() {
        return mResult;
    }
    
	public static class Result {
		public ArrayList<NextParty> nextParty;				
	}
}

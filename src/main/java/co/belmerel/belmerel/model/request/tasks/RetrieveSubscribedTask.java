/*
 * Retrieves the events the user is subscribed to and maps the reply's "subscribes" array into
 * Subscribes objects. No parameters are added beyond what the caller passes in. On success,
 * onPostExecute stores the parsed list in the Result, which then goes to the listener and is kept
 * for getResult. On failure, both get null.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Subscribes;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveSubscribedTask extends RequestTask {
    private Result mResult;
    /**
     * A private field with this name hides any settings member inherited from RequestTask. The
     * cast application context assigned in the constructor is therefore stored only in this field.
     */
    private Settings settings;

    public RetrieveSubscribedTask(Context context) {
    	super(context);
        this.settings = (Settings) context.getApplicationContext();
        mResult = new Result();
    }

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            JSONArray subscribesArray = response.optJSONArray("subscribes");
            
            // As with promotions, a missing "subscribes" array leaves Result.subscribes null
            // rather than an empty list.
            if (subscribesArray != null) {
                ArrayList<Subscribes> subscribes = new ArrayList<Subscribes>();
	            for (int i = 0; i < subscribesArray.length(); i++) {
	                JSONObject subscribesObj = subscribesArray.optJSONObject(i);
                
	                if (subscribesObj != null) {
	                	Subscribes subscribe = new Subscribes();                	
	                	subscribe.setId(subscribesObj.optString("id"));
	                	subscribe.setEventName(subscribesObj.optString("eventName"));
	                	// start and end default to 0 when absent. latitude and longitude use
	                	// optDouble, which yields NaN when a field is absent or not numeric.
	                	subscribe.setStart(subscribesObj.optLong("start"));
	                	subscribe.setEnd(subscribesObj.optLong("end"));
	                	subscribe.setLatitude(subscribesObj.optDouble("latitude"));
	                	subscribe.setLongitude(subscribesObj.optDouble("longitude"));
	                	subscribe.setCover(subscribesObj.optString("cover"));
	                	subscribe.setLogo(subscribesObj.optString("logo"));
	                	// radius falls back to 0 when missing.
	                	subscribe.setRadius(subscribesObj.optInt("radius"));
	                	
	                	subscribes.add(subscribe);
	                	
	                }
	            }
	            mResult.subscribes = subscribes;
            }
        } else {
        	mResult = null;
        }

        // The listener receives the Result, or null after a failed request.
        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), mResult);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.RetrieveSubscribedTask;
    }

    @Override
    public Object getResult() {
        return mResult;
    }
    
    public static class Result {
        public ArrayList<Subscribes> subscribes;        
    }
}

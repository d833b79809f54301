/*
 * Fetches the promotions attached to one event and converts the reply's "promotions" array into
 * Promotion objects. The event id is appended as a form parameter before delegating to the
 * inherited request logic. onPostExecute fills the Result only on success. On failure it reports
 * null to both the listener and getResult.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Promotion;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrievePromotionsTask extends RequestTask {
	private Result mResult;
	private String eventId;
	private Context context;

	public RetrievePromotionsTask(Context context, String eventId) {
		super(context);
		this.context = context;
		this.eventId = eventId;
        this.settings = (Settings) context.getApplicationContext();
        mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// Added to the inherited params list before the base doInBackground runs. A null eventId
		// is passed through as the pair's value.
		this.params.add(new BasicNameValuePair("event_id", eventId));

        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            JSONArray promotionsArray = response.optJSONArray("promotions");
            
            // The list is built and stored only when the array is present. A reply without
            // "promotions" leaves Result.promotions null inside a non-null Result, unlike the
            // likes and places tasks, which always store a list.
            if (promotionsArray != null) {
                ArrayList<Promotion> promotions = new ArrayList<Promotion>();
	            for (int i = 0; i < promotionsArray.length(); i++) {
	                JSONObject promotionObj = promotionsArray.optJSONObject(i);
                
	                if (promotionObj != null) {
	                	Promotion promotion = new Promotion();                	
	                	promotion.setId(promotionObj.optString("id"));
	                	// The JSON key "picture" feeds setImage and "title" feeds setTitlePro, so
	                	// the names differ between the wire format and the model.
	                	promotion.setImage(promotionObj.optString("picture"));
	                	promotion.setSubtitle(promotionObj.optString("subtitle"));
	                	promotion.setTitlePro(promotionObj.optString("title"));
	                	promotion.setUrl(promotionObj.optString("url"));
	                	promotions.add(promotion);
	                }
	            }
	            mResult.promotions = promotions;
            }
        } else {
        	mResult = null;
        }

        // Listeners get the Result, whose promotions field may be null, or null itself on failure.
        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), mResult);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.RetrievePromotionsTask;
    }

    @Override
    public Object getResult() {
        return mResult;
    }
    
	public static class Result {
		public ArrayList<Promotion> promotions;		
	}
}

/*
 * Fetches details of one event by id and delivers a single EventInfo built from the top-level
 * fields of the reply. It differs from RetrieveEventInfoTask only in its TaskId, and so in the
 * endpoint key RetrieveEventInfoPartyPath derived from its class name.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;
import android.util.Log;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.EventInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RetrieveEventInfoPartyTask extends RequestTask {

	private Context context;
	private Result mResult;
	private String eventId;

	public RetrieveEventInfoPartyTask(Context context,String eventId) {
		super(context);
		this.context = context;
		this.eventId = eventId;
		this.settings = (Settings) context.getApplicationContext();
		mResult = new Result();

	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		
		// add parameters
		this.params.add(new BasicNameValuePair("event_id", eventId));
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if(result) {

			EventInfo eventInfo = new EventInfo();
			eventInfo.setCover(response.optString("cover"));
			eventInfo.setDescription(response.optString("description"));
			// start and end are read as longs and become 0 when absent; the text fields become
			// empty strings.
			eventInfo.setEnd(response.optLong("end"));
			eventInfo.setEventName(response.optString("eventName"));
			eventInfo.setId(response.optString("id"));
			eventInfo.setLogo(response.optString("logo"));
			// place is kept as a raw JSON object and is null when absent or not an object.
			eventInfo.setPlaceObj(response.optJSONObject("place"));
			eventInfo.setStart(response.optLong("start"));
			eventInfo.setTitle(response.optString("title"));
			
			Log.d("Resp", response.toString());
			
			mResult.eventInfo = eventInfo;
			// optString returns an empty string for a missing eventName, so this log call always
			// has a message.
			Log.d("evInfo", eventInfo.getEventName());
		} else {
			// On failure both the listener and getResult see null.
			mResult = null;
		}

		if(getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.RetrieveEventInfoPartyTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	public static class Result {
		public EventInfo eventInfo;
	}

}

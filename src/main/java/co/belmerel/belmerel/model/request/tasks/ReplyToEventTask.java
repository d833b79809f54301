/*
 * Sends a reply to an event with an rsvp value and a remember flag. After the parent's
 * post-execute step, it returns the reply's "error" code in a Result, or null on failure, to the
 * listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReplyToEventTask extends RequestTask {
	
	private Context context;
	private String eventId;
	private int rsvp;
	private boolean remember;
	
	private Result mResult;
	
	public static class Result {
		public int error;
	}
	
	public ReplyToEventTask(Context context, String eventId, int rsvp,
			boolean remember) {
		super(context);
		this.context = context;
		this.eventId = eventId;
		this.rsvp = rsvp;
		this.remember = remember;
		this.settings = (Settings) this.context.getApplicationContext();
		this.mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("event_id", eventId));
		// The int is sent as decimal text; for example, 2 becomes "2".
		this.params.add(new BasicNameValuePair("rsvp", String.valueOf(rsvp)));
		// The boolean is encoded as "1" for true and "0" for false.
		this.params.add(new BasicNameValuePair("remember", remember ? "1" : "0"));
		return super.doInBackground(params);
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// A missing "error" key reads as 0, so an absent code cannot be told apart from an
			// explicit 0.
			mResult.error = response.optInt("error");
		} else {
			mResult = null;
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}			
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.ReplyToEventTask;
	}

	@Override
	public Object getResult() {		
		return this.mResult;
	}
}

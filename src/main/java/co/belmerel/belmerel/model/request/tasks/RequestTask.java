/*
 * Runs one HTTP request per instance on a background thread and hands the outcome to the hosting
 * context. The constructor turns the runtime class name into an endpoint key and builds the
 * connection. onPreExecute disables the optional trigger view and cancels when there is no
 * network. doInBackground sends the collected parameters and keeps the JSON reply, and
 * onPostExecute logs server errors and enables the trigger again. Subclasses add parameters before
 * calling super.doInBackground, then call super.onPostExecute first, parse response into a Result
 * and pass it to the context if it implements RequestTaskListener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.request.CustomHttpRequest;
import co.belmerel.belmerel.model.request.CustomHttpUrlConnectionRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Boolean result is true unless the reply carries a boolean true under "error".
 */
public abstract class RequestTask extends AsyncTask<NameValuePair, String, Boolean> {

	/**
	 * Each subclass returns one of these from getTaskId, so a listener shared by several tasks can
	 * tell which request finished.
	 */
	public enum TaskId {

		// user and settings tasks
		UserAuthenticationTask,
		UserSavePushIdTask,
		UpdateLocationTask,
		MyDetailsTask,
		SettingTask,
		UploadPictureTask,
		DeletePictureTask,


		// miscellaneous tasks
		CheckNewNotificationTask,
		
		// account settings tasks
		LogoutTask,
		DeactivateTask,

		//my party tasks
		RetrieveUserNextPartyTask,
		RetrieveUserEventsTask,
		RetrievePeopleDiscoveryTask,
		RetrieveEventAttendeesTask,
		RetrievePeopleYouLikeTask,
		RetrieveEventInfoPartyTask,
		
		//discovery tasks
		RetrieveEventInfoTask,
		RetrieveSubscribedTask,
		NotifyUserToCheckinTask,
		ReplyToEventTask,
		RetrievePromotionsTask,
		GetCheckinsTask,
		CheckinTask,
		LikeUserTask,
		UnlikeUserTask,
		SkipUserTask,
		SkipUserTaskDiscover,
		ReportUserTask,

		
		// profile tasks
		MutualFriendsTask,
		MutualInterestsTask,
		UserDetailsTask,
		
		//place tasks
		RetrievePlacesTask,
		FavoritePlacesTask,
		UnfavoritePlacesTask,
		
		RetrieveCountryListTask,
		RetrieveCityListTask,
		
		// message tasks
		ConversationsTask,
		SeenConversationsTask,
		ReadMessagesTask,
		ConversationTask,
		SendMessageTask,
		BlockConversationTask,
		UnblockConversationTask,
		RadiusTask
	}

	/**
	 * Also acts as the listener: getTaskListener reads this field on every call, so replacing it
	 * through setContext redirects later results.
	 */
	protected Context context;
	/**
	 * Subclasses add their entries here before super.doInBackground runs, and the varargs passed
	 * to execute are appended after them.
	 */
	protected List<NameValuePair> params;
	protected Settings settings;
	protected CustomHttpUrlConnectionRequest connectionRequest;
	protected CustomHttpRequest request;
	protected View trigger;
	/**
	 * Written on the background thread in doInBackground, then read on the UI thread by
	 * onPostExecute and by the subclass parsers.
	 */
	protected JSONObject response;

	public abstract TaskId getTaskId();
	

	public RequestTask(Context context, View trigger) {
		// The application object must be a Settings instance, or this cast throws
		// ClassCastException.
		this.settings = (Settings) context.getApplicationContext();
		this.context = context;
		this.params = new ArrayList<NameValuePair>();
		this.trigger = trigger;
		// getClass gives the runtime subclass even inside this constructor, so
		// RetrieveCityListTask yields the key RetrieveCityListPath; replace swaps every occurrence
		// of Task.
		String taskName = getClass().getSimpleName().replace("Task", "Path");
		connectionRequest = new CustomHttpUrlConnectionRequest(context, settings, taskName);
	}
	
	/**
	 * Like the trigger constructor, but with no view to disable and enable.
	 */
	public RequestTask(Context context) {
		this.settings = (Settings) context.getApplicationContext();
		this.context = context;
		this.params = new ArrayList<NameValuePair>();
		this.trigger = null;
		String taskName = getClass().getSimpleName().replace("Task", "Path");
		connectionRequest = new CustomHttpUrlConnectionRequest(context, settings, taskName);
	}
	
	public RequestTask(Context context, String contentType) {
		this.settings = (Settings) context.getApplicationContext();
		this.context = context;
		this.params = new ArrayList<NameValuePair>();
		this.trigger = null;
		String taskName = getClass().getSimpleName().replace("Task", "Path");
		connectionRequest = new CustomHttpUrlConnectionRequest(context, settings, taskName, contentType);
	}
	
	/**
	 * Hands a prebuilt multipart entity to the connection along with the content type.
	 */
	public RequestTask(Context context, String contentType, MultipartEntity entity) {
		this.settings = (Settings) context.getApplicationContext();
		this.context = context;
		this.params = new ArrayList<NameValuePair>();
		this.trigger = null;
		String taskName = getClass().getSimpleName().replace("Task", "Path");
		connectionRequest = new CustomHttpUrlConnectionRequest(context, settings, taskName, contentType, entity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// disable the trigger while the request runs
		if(trigger != null) {
			trigger.setEnabled(false);
		}
		
		// Cancelling here means onCancelled runs instead of onPostExecute, so no request is sent
		// and the listener is not notified; onCancelled enables the trigger again.
		if(!settings.isHasNetworkConnection()) {
			// cancel execution
			cancel(true);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// a cancelled task never reaches onPostExecute, which enables the trigger again
		if(trigger != null) {
			trigger.setEnabled(true);
		}
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		
		// Runs after any subclass has added its own entries, so those come first in the request.
		for(NameValuePair param : params) {
			this.params.add(param);
		}

		Log.d("connectionrequest", connectionRequest.toString());
		response = connectionRequest.execute(this.params);
		Log.d("resp", response.toString());

		// optBoolean gives false when the key is absent or holds a non-boolean such as an integer
		// code, so only a boolean true or the string "true" marks failure.
		final boolean isFail = response.optBoolean("error");
		return !isFail;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// With no response the whole block is skipped, including enabling the trigger again.
		if(response != null) {
			// isNull is true for a missing key or JSON null, so only a present error value is
			// logged.
			if(!response.isNull("error")) {
				int errorCode = response.optInt("error");
				
				// optInt returns 0 for a boolean error, so only a numeric value of 2 or 3 (or such
				// a numeric string) clears the saved token.
				if(errorCode == 2 || errorCode == 3) {
					settings.setToken(null);
				}

				/** record error message **/
				CharSequence error = null;
				try {
					// getString turns a numeric value into text, so error 2 gives
					// "RetrieveCityListTask failed! (2)".
					error = getClass().getSimpleName() + " failed! ("+response.getString("error")+")";
					Log.d("texz", error.toString());
				} catch (JSONException exception) {
					error = null;
				}
				settings.log(error.toString(), false);
			}
			
			super.onPostExecute(result);
	
			// re-enable 
			if(trigger != null) {
				trigger.setEnabled(true);
			}
		}
	}
	
	/**
	 * onTaskFinished receives the task's TaskId and its Result object, or null when the subclass
	 * saw a failure.
	 */
	public static interface RequestTaskListener {
		void onTaskStarted(TaskId id);
		void onTaskFinished(TaskId id, Object result);
	}

	/**
	 * Get reference to the registered listener
	 * */
	public RequestTaskListener getTaskListener() {
		RequestTaskListener listener;
		if(context instanceof RequestTaskListener) {
			listener = (RequestTaskListener)context;
		} else {
			listener = null;
		}
		return listener;
	}
	
	/**
	 * Change context and deliver an already finished result to the new listener
	 * */
	public void setContext(Context context) {
		this.context = context;
		if(getStatus().equals(Status.FINISHED) && getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), getResult());
		}
	}
	
	/**
	 * Returns the processed result
	 * */
	public Object getResult() {
		return null;
	}

}

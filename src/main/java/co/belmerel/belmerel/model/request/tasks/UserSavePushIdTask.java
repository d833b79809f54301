/*
 * Sends platform, id and a type code through the base RequestTask; completion adds nothing beyond
 * what the base class does.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserSavePushIdTask extends RequestTask {
	
	private Context context;
	private String platform;
	private String id;
	private String type;

	public UserSavePushIdTask(Context context,String platform,String id,String type) {
		super(context);
		this.context = context;
		this.settings= (Settings)context.getApplicationContext();	
		this.platform = platform;
		this.id = id;
		this.type = type;
		
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("platform", "android"));
		this.params.add(new BasicNameValuePair("id", this.id));
		// A "development" type is sent as "2", any other as "1". The platform value above is
		// always "android".
		this.params.add(new BasicNameValuePair("type", "development".equalsIgnoreCase(this.type) ? "2":"1"));
		// The type match is case-insensitive, so "Development" also gives "2"; a null type gives
		// "1", because equalsIgnoreCase(null) returns false.
		return super.doInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// No listener is notified and no Result exists, so the outcome is seen only by the base
		// class.
		super.onPostExecute(result);
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.UserSavePushIdTask;
	}

}

package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Discover;
import co.belmerel.belmerel.model.data.Pictures;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of discoverable users, starting at offset.
 */
public class RetrievePeopleDiscoveryTask extends RequestTask {

	private Context context;
	private Result mResult;
	private int offset;
	private int limit;

	/**
	 * Arguments come in the order limit, then offset, which is the reverse of how they are stored.
	 */
	public RetrievePeopleDiscoveryTask(Context context, int limit, int offset) {
		super(context);
		this.context = context;
		this.offset = offset;
		this.limit = limit;
		this.settings = (Settings) context.getApplicationContext();
		mResult = new Result();

	}

	@Override
	protected Boolean doInBackground(NameValuePair... args) {
		
		// add parameters
		if (limit != 0) params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		return super.doInBackground(args) ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if(result) {

			JSONArray discoverArray = response.optJSONArray("users");

			ArrayList<Discover> mDiscoverObj = new ArrayList<Discover>();
			if (discoverArray != null) {
				for (int i = 0; i < discoverArray.length(); i++) {	
					JSONObject obj = discoverArray.optJSONObject(i);
					// Null entries are skipped, so the list can be shorter than the array.
					if(obj != null) {
						Discover discovers = new Discover();

						// Age is filled from the "dob" field and name from "firstname", unlike
						// attendee parsing, which reads "age" and "name".
						discovers.setAge(obj.optString("dob"));
						discovers.setMutualFriend(obj.optInt("mutualFriend"));
						discovers.setMutualInterest(obj.optInt("mutualInterest"));
						discovers.setName(obj.optString("firstname"));
						
						JSONArray picturesArray = obj.optJSONArray("pictures");
						
						ArrayList<Pictures> pictures = new ArrayList<Pictures>();
						// A user without "pictures" gets an empty list, not null.
						if (picturesArray != null) {
							for (int j = 0; j < picturesArray.length(); j++) {
								
								JSONObject obj2 = picturesArray.optJSONObject(j);
								if(obj2 != null) {
									Pictures pic = new Pictures();

									pic.setId(obj2.optString("id"));
									pic.setOrder(obj2.optString("order"));
									pic.setUrl(obj2.optString("url"));
									
									pictures.add(pic);
								}
								
							}
						}
						discovers.setPictures(pictures);
						// The uid comes from the "facebook" field, not from "uid".
						discovers.setUid(obj.optString("facebook"));
						mDiscoverObj.add(discovers);
					}
				}
			}

			// "task" defaults to 0 when absent.
			mResult.task = response.optInt("task");
			mResult.discovers = mDiscoverObj;
		} else {
			// On failure the listener and getResult both see null.
			mResult = null;
		}
		 
		if(getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.RetrievePeopleDiscoveryTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	public static class Result {
		public int task;
		public ArrayList<Discover> discovers;
	}

}

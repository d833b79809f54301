/*
 * Fetches a page of users to discover and delivers them as a Result holding Discover objects plus
 * the reply's task number. Paging uses an offset and an optional limit. Each object in the reply's
 * users array becomes a Discover with its pictures, and entries that are not objects are skipped.
 * A failed request gives the listener null.
 */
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

public class RetrievePeopleDiscoveryTask extends RequestTask {

	private Context context;
	private Result mResult;
	private int offset;
	private int limit;

	/**
	 * Takes limit before offset; a limit of 0 later omits the limit parameter.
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
	protected Boolean doInBackground(NameValuePair... params) {
		
		// add parameters
		if (limit != 0) this.params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		// offset is always sent, so an offset of 0 goes out as "0".
		this.params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if(result) {

			JSONArray discoverArray = response.optJSONArray("users");

			ArrayList<Discover> discovers = new ArrayList<Discover>();
			if (discoverArray != null) {
				for (int i = 0; i < discoverArray.length(); i++) {	
					JSONObject obj = discoverArray.optJSONObject(i);
					if(obj != null) {
						Discover discover = new Discover();

						// The keys differ from the attendee reply: age comes from dob, name from
						// firstname and uid from facebook.
						discover.setAge(obj.optString("dob"));
						discover.setMutualFriend(obj.optInt("mutualFriend"));
						discover.setMutualInterest(obj.optInt("mutualInterest"));
						discover.setName(obj.optString("firstname"));
						
						JSONArray picturesArray = obj.optJSONArray("pictures");
						
						ArrayList<Pictures> pictures = new ArrayList<Pictures>();
						if (picturesArray != null) {
							// Picture entries that are not objects are dropped, and a missing
							// pictures array leaves an empty list.
							for (int j = 0; j < picturesArray.length(); j++) {
								
								JSONObject pictureObj = picturesArray.optJSONObject(j);
								if(pictureObj != null) {
									Pictures pic = new Pictures();

									pic.setId(pictureObj.optString("id"));
									pic.setOrder(pictureObj.optString("order"));
									pic.setUrl(pictureObj.optString("url"));
									
									pictures.add(pic);
								}
								
							}
						}
						discover.setPictures(pictures);
						discover.setUid(obj.optString("facebook"));
						discovers.add(discover);
					}
				}
			}

			// optInt gives 0 when task is absent.
			mResult.task = response.optInt("task");
			mResult.discovers = discovers;
		} else {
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
		/**
		 * Never null after a successful request, though it may be empty.
		 */
		public ArrayList<Discover> discovers;
	}

}

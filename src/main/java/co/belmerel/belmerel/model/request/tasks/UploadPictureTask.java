/*
 * Uploads a multipart entity through the base RequestTask's three-argument constructor. It then
 * parses the returned pictures array into Pictures objects and reports them together with the
 * caller's order value. On failure the listener receives null.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Pictures;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadPictureTask extends RequestTask {
	
	private Result mResult;
	private int order;
	/**
	 * order is never sent; it is only echoed back in the Result, so the listener gets the same
	 * value it passed in.
	 */
	public UploadPictureTask(Context context,String pictureKey,MultipartEntity entity,int order) {
		super(context,pictureKey,entity);
		this.order = order;
		this.settings= (Settings)context.getApplicationContext();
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
			JSONArray pictureArray = this.response.optJSONArray("pictures");
			// If the request succeeded but the response has no pictures array, the Result stays
			// non-null with pictures null and order 0, because neither field is assigned.
			if (pictureArray != null) {
				ArrayList<Pictures> pictures = new ArrayList<Pictures>();
				for (int i=0; i < pictureArray.length();i++) {
					JSONObject picObj = pictureArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the JSON array.
					if (picObj != null) {
						Pictures picture = new Pictures();
						picture.setId(picObj.optString("id"));
						picture.setUrl(picObj.optString("url"));
						picture.setOrder(picObj.optString("order"));
						pictures.add(picture);
					}
				}
				mResult.pictures = pictures;
				mResult.order = this.order;
			}
		} else {
			mResult = null;
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}
	
	public static class Result {
		public ArrayList<Pictures> pictures;
		public int order;
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.UploadPictureTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}


}

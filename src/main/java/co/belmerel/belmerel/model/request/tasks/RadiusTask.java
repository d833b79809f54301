/*
 * Loads radius options, each with an id, a name and a selected flag, and hands them to the
 * listener in a Result. It adds no request parameters of its own. After the parent's post-execute
 * step, each object in the "radius" array becomes a Radius, and on failure the result becomes
 * null.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Radius;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RadiusTask extends RequestTask {

	private Result mResult;
	
	public static class Result {
		public ArrayList<Radius> radiuses;
	}
	
	public RadiusTask(Context context) {
		super(context);
		this.settings = (Settings) context.getApplicationContext();
		this.mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		return super.doInBackground(params);
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			JSONArray radiusArray = response.optJSONArray("radius");
			// Without a "radius" array the Result is still sent, but its list stays null rather
			// than empty.
			if (radiusArray != null) {
				ArrayList<Radius> radiuses = new ArrayList<Radius>();
				for (int i = 0; i < radiusArray.length(); i++) {
					JSONObject radiusObject = radiusArray.optJSONObject(i);
					// Non-object entries are skipped; for example, three entries of which one is a
					// string yield two Radius items.
					if (radiusObject != null) {
						Radius radius = new Radius();
						radius.setId(radiusObject.optString("id"));
						radius.setName(radiusObject.optString("name"));
						// A missing "selected" key reads as false, so the list can come back with
						// no option selected.
						radius.setSelected(radiusObject.optBoolean("selected"));
						radiuses.add(radius);
					}
				}
				mResult.radiuses = radiuses;
			}
		} else {
			mResult = null;
		}
		
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}
	
	@Override
	public Object getResult() {
		return mResult;
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.RadiusTask;
	}

}

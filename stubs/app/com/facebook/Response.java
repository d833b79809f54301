/*
 * Stand-in for the Facebook SDK 3 Response: the Graph answer as a JSON object, or none.
 */
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {

	private final JSONObject graphObject;

	Response(JSONObject graphObject) {
		this.graphObject = graphObject;
	}

	/** The answer seen as the given Graph type, or null when the request brought none. */
	public <T extends GraphUser> T getGraphObjectAs(Class<T> type) {
		if (graphObject == null) {
			return null;
		}
		return type.cast(new GraphUser() {
			@Override
			public JSONObject getInnerJSONObject() {
				return graphObject;
			}
		});
	}
}

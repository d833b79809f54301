/*
 * Stand-in for the Facebook SDK 3 GraphUser: a Graph object read through its JSON.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser {
	JSONObject getInnerJSONObject();
}

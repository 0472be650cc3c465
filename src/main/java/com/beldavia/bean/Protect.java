/*
 * Record of a user's icon and rose count, filled from a JSONObject.
 */
package com.beldavia.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Protect {
	public String uid;
	public String iconImg;
	public int roseCount;
	public String roseText;
	public Protect(JSONObject body) {
		// Absent keys stay null or 0. A JSONException, such as a non-numeric roseCount, stops the
		// reads after it.
		try {
			if (body.has("uid"))
				this.uid = body.getString("uid");
			if (body.has("iconImg"))
				this.iconImg = body.getString("iconImg");
			if (body.has("roseCount"))
				this.roseCount = body.getInt("roseCount");
			if (body.has("roseText"))
				this.roseText = body.getString("roseText");
		} catch (JSONException e) {
            e.printStackTrace();
		}
	}
}

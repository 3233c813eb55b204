// Stand-in for JSONUtils of the Trinea Android common library: reads one value through org.json.
package cn.trinea.android.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/** The key's value as a string; defaultValue on empty input, bad JSON or a missing key. */
	public static String getString(String jsonData, String key, String defaultValue) {
		if (jsonData == null || jsonData.isEmpty()) {
			return defaultValue;
		}
		try {
			return new JSONObject(jsonData).optString(key, defaultValue);
		} catch (JSONException e) {
			return defaultValue;
		}
	}
}

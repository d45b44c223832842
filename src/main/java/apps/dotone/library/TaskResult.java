/*
 * Parses a server reply into a status code, an optional message and a handler-built result. Status
 * starts as ERR_GENERAL and stays that way for null input or for text that is not a JSON object
 * with an integer status.
 */
package apps.dotone.library;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskResult {

	/**
	 * Apart from ERR_NONE, the codes are distinct powers of two, so several can be combined in one
	 * int.
	 */
	public static final int ERR_NONE 					= 0;
	public static final int ERR_GENERAL					= 1;
	public static final int ERR_DUPLICATE				= 2;
	public static final int ERR_TOO_LONG				= 4;
	public static final int ERR_TOO_SHORT				= 8;
	public static final int ERR_WRONG_PASSWORD 			= 16;
	public static final int ERR_WRONG_PASSCONF 			= 32;
	public static final int ERR_WRONG_FORMAT 			= 64;
	public static final int ERR_NOT_LOGGED_IN 			= 128;
	public static final int ERR_SQL_INSERT_ERROR 		= 256;

	public static final String STATUS = "status";
	public static final String MSG = "msg";

	public int status = ERR_GENERAL;
	public String msg = null;
	public Object result = null;

	public TaskResult(String json, ResponseHandler handler) {
		if (json == null) {
			return;
		}

		try {
			JSONObject output = new JSONObject(json);
			status = output.getInt(STATUS);
			if (output.has(MSG)) {
				msg = output.getString(MSG);
			}

			if (handler != null) {
				result = handler.handleResponse(json);
			}
		} catch (JSONException e) {
			status = ERR_GENERAL;
			result = null;
		}
	}

}

/*
 * Runs one multipart POST per execution off the UI thread and hands the parsed outcome back on it.
 * With confirmation on, onPreExecute shows a dialog whose listeners set two volatile flags, and
 * doInBackground polls those flags before it builds anything. A subclass fills the entity through
 * addCommonMultiparts and then addMultiparts, both given the execute() arguments. The response is
 * posted, the cookie is stored, and the text is wrapped in a TaskResult that calls back into this
 * task as its ResponseHandler. onPostExecute shows any server message as a toast and then forwards
 * the result to the Callback.
 */
package apps.dotone.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public abstract class BaseTask extends AsyncTask<String, Integer, TaskResult> implements ResponseHandler {

	protected Context 	mContext	= null;
	private Callback 	mCallback	= null;
	private String 		mUrl		= null;
	private boolean 	mConfirm	= false;
	/**
	 * Both flags are written by dialog listeners on the UI thread and read by the background loop,
	 * hence volatile.
	 */
	private volatile boolean mContinue	= true;
	private volatile boolean mCanceled	= false;

	public BaseTask(Context context, Callback callback, String url) {
		mContext = context;
		mCallback = callback;
		mUrl = url;
	}

	public BaseTask(Context context, Callback callback, String url, boolean confirm) {
		this(context, callback, url);
		mConfirm = confirm;
	}

	@Override
	public Object handleResponse(String response) {
		// This default parser returns null, so TaskResult.result stays null unless a subclass
		// overrides it.
		return null;
	}

	protected abstract void addCommonMultiparts(MultipartEntity entity, String... params) throws UnsupportedEncodingException;

	protected abstract void addMultiparts(MultipartEntity entity, String... params) throws UnsupportedEncodingException;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// With confirmation on, doInBackground polls until the dialog is answered. The negative
		// button, Back or a touch outside also marks the task canceled, so no request is sent.
		if (mConfirm) {
			mContinue = false;

			AlertDialog.Builder build = new AlertDialog.Builder(mContext);
			build.setTitle(R.string.message_proceed);
			build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mContinue = true;
					dialog.dismiss();
				}
			});
			build.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mContinue = true;
					mCanceled = true;
				}
			});
			build.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mContinue = true;
					mCanceled = true;
				}
			});
			build.create().show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		// wait until the confirmation dialog has been answered
		while (mContinue == false) {
			// The loop checks once per second, so the request can start up to a second after the
			// dialog is answered.
			SystemClock.sleep(1000);
		}

		// A canceled task keeps this empty string, which fails JSON parsing in TaskResult and
		// yields status ERR_GENERAL.
		String response = "";
		if (mCanceled == false) {
			MultipartEntity entity = new MultipartEntity();
			try {
				addCommonMultiparts(entity, params);
				addMultiparts(entity, params);
			} catch (UnsupportedEncodingException e1) {
				// An encoding failure is only printed; the post still goes out with the parts
				// added so far.
				e1.printStackTrace();
			}

			response = post(entity);
		}

		boolean isDebug = ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		if (isDebug && response != null) {
			// Only debuggable builds log, and only the first 200 characters: a 50-character
			// response is logged whole.
			Log.e(toString(), response.substring(0, Math.min(200, response.length())));
		}

		return new TaskResult(response, this);
	}

	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);

		if (result.msg != null) {
			Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
		}

		if (mCallback != null) {
			mCallback.onResult(result);
		}
	}

	/**
	 * Pairs key[i] with params[i]; params needs at least key.length entries, and any extra entries
	 * are ignored.
	 */
	protected void addParams(MultipartEntity entity, String[] key, String... params) throws UnsupportedEncodingException {
		for (int i = 0; i < key.length; i++) {
			entity.addPart(key[i], new StringBody(params[i]));
		}
	}

	private String post(MultipartEntity entity) {
		String res = ServerOperation.post(mContext, mUrl, entity);
		ServerOperation.storeCookie(mContext);
		return res;
	}

}

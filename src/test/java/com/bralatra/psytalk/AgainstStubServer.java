package com.bralatra.psytalk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apps.dotone.library.BaseTask;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.activities.MainActivity;
import com.bralatra.psytalk.tasks.AddArticleTask;
import com.bralatra.psytalk.tasks.GetArticlesTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiServer;

/**
 * Runs the app against the stub API server, with its background tasks run when a test settles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgainstStubServer {

	protected Context mContext;
	private PausedExecutorService mExecutor;
	private ProxySelector mProxies = ProxySelector.getDefault();

	@Before
	public void startStubServer() throws Exception {
		ApiServer.start();
		mContext = RuntimeEnvironment.getApplication();
		mExecutor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
	}

	@After
	public void goOnline() {
		ProxySelector.setDefault(mProxies);
	}

	/** Cuts the app off its server until the test ends, as a lost network does. */
	protected void goOffline() throws IOException {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), closed.getLocalPort())));
	}

	/** Runs the app's background tasks and their callbacks until none is left. */
	protected void settle() {
		do {
			shadowOf(getMainLooper()).idle();
		} while (mExecutor.runAll() > 0);
	}

	protected TaskResult run(BaseTask task, String... params) throws Exception {
		task.execute(params);
		settle();
		return task.get();
	}

	/** Starts the app as its launcher does. */
	protected MainActivity startApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Makes the app a new user from now on, registered as at its first start. */
	protected String becomeNewUser() {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(User.UID).commit();
		String uid = User.getUID(mContext);
		settle();
		return uid;
	}

	/** Makes the app the given user again. */
	protected void actAs(String uid) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(User.UID, uid).commit();
	}

	/** Posts an article as the current user and returns it as the server lists it. */
	@SuppressWarnings("unchecked")
	protected Article post(int category, String title, int status, String... pictures) throws Exception {
		run(new AddArticleTask(mContext, null), Integer.toString(category), title, "about " + title,
				new JSONArray(Arrays.asList(pictures)).toString(), Integer.toString(status));
		return ((List<Article>) run(new GetArticlesTask(mContext, null),
				Integer.toString(Category.CATEGORY_MY_ARTICLE), Integer.toString(Integer.MAX_VALUE)).result).get(0);
	}

	/** The activity's options menu, which AppCompat keeps in its action bar. */
	protected Menu menu(ActionBarActivity activity) {
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	/** Picks an item of the activity's options menu, as a touch on the action bar does. */
	protected void menu(ActionBarActivity activity, int id) {
		menu(activity).performIdentifierAction(id, 0);
	}

	/** Answers the latest confirm dialog with its positive button. */
	protected void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The rows of the list the activity shows, header aside. */
	@SuppressWarnings("unchecked")
	protected <T> List<T> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<T> rows = new ArrayList<T>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			rows.add((T) list.getItemAtPosition(i));
		return rows;
	}

	/** Touches a row of the list the activity shows, header aside. */
	protected void clickRow(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Opens the screen that the activity started last, as the system does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T opened(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
		settle();
		return activity;
	}

	/** Hands the result of a finished screen back to the screen that opened it. */
	protected void returnResult(Activity from, Activity opened) {
		shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		settle();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The drawable resource an image view of this view shows. */
	protected int image(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The picture the gallery holds: the app's icon. */
	protected byte[] picture() throws IOException {
		return mContext.getResources().openRawResource(R.drawable.ic_launcher).readAllBytes();
	}

	/** Does the device's part when the form asks the gallery: a stored picture picked. */
	protected void pickFromGallery(Activity form) throws Exception {
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = form.getContentResolver().openOutputStream(uri);
		out.write(picture());
		out.close();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		settle();
	}

	/** Clicks the view that shows this text. */
	protected void click(Activity activity, int text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
		settle();
	}
}

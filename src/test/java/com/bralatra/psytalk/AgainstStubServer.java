package com.bralatra.psytalk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import apps.dotone.library.BaseTask;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.tasks.AddArticleTask;
import com.bralatra.psytalk.tasks.GetArticlesTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	@Before
	public void startStubServer() throws Exception {
		ApiServer.start();
		mContext = RuntimeEnvironment.getApplication();
		mExecutor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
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

	/** Makes the app a new user from now on, registered as at its first start. */
	protected String becomeNewUser() {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(User.UID).commit();
		String uid = User.getUID(mContext);
		settle();
		return uid;
	}

	/** Posts an article as the current user and returns it as the server lists it. */
	@SuppressWarnings("unchecked")
	protected Article post(int category, String title, int status) throws Exception {
		run(new AddArticleTask(mContext, null), Integer.toString(category), title, "about " + title, "[]",
				Integer.toString(status));
		return ((List<Article>) run(new GetArticlesTask(mContext, null),
				Integer.toString(Category.CATEGORY_MY_ARTICLE), Integer.toString(Integer.MAX_VALUE)).result).get(0);
	}

	/** Picks an item of the activity's options menu, as a touch on the action bar does. */
	protected void menu(ActionBarActivity activity, int id) {
		((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
				.performIdentifierAction(id, 0);
		settle();
	}

	/** The rows of the list the activity shows, header aside. */
	@SuppressWarnings("unchecked")
	protected <T> List<T> rows(android.app.Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<T> rows = new ArrayList<T>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			rows.add((T) list.getItemAtPosition(i));
		return rows;
	}
}

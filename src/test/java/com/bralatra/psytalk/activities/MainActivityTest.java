/*
 * Drives MainActivity through its lists, menus and dialogs, using helpers inherited from
 * AgainstStubServer to create users, post articles and start the app. Each test then checks both
 * the rows on screen and what the server returns through the app's own tasks. The two private
 * helpers read the shown rows as titles and fire the current fragment's refresh. Both leave the
 * app waiting in settle(), so that background loads finish before the assertions run. Several
 * tests write the category bit mask under PsyTalk.PREF_CATEGORIES in the default shared
 * preferences before starting the app, and the feed's contents depend on that mask.
 */
package com.bralatra.psytalk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bralatra.psytalk.AgainstStubServer;
import com.bralatra.psytalk.Advice;
import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.Category;
import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.User;
import com.bralatra.psytalk.tasks.AddAdviceTask;
import com.bralatra.psytalk.tasks.DeleteArticleTask;
import com.bralatra.psytalk.tasks.GetUserTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

public class MainActivityTest extends AgainstStubServer {

	/**
	 * Collects the titles of the activity's current rows in row order, so tests can check both
	 * membership and position.
	 */
	private List<String> titles(MainActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (Article article : this.<Article>rows(activity))
			titles.add(article.title);
		return titles;
	}

	/**
	 * Calls onRefresh on whatever fragment sits in R.id.frame, as a swipe would, then settles so
	 * the reload ends before the caller asserts. The cast throws if that fragment is not an
	 * OnRefreshListener.
	 */
	private void refresh(MainActivity activity) {
		((OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.frame)).onRefresh();
		settle();
	}

	@Test
	public void firstStartRegistersAndShowsChosenCategories() throws Exception {
		becomeNewUser();
		// Two posts: one that the first start is expected to show, and one in
		// Category.DEFAULT_CATEGORY that it must leave out.
		post(0x01000000, "a notice to show", 0);
		post(Category.DEFAULT_CATEGORY, "a daily article to leave out", 0);
		// Removing the saved UID makes this launch a first start, even though a user was set up to
		// make the posts.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(User.UID).commit();

		List<String> titles = titles(startApp());

		String uid = User.getUID(mContext);
		User user = (User) run(new GetUserTask(mContext, null), uid).result;
		assertEquals(uid, user.uid);
		// The server's record of the new user must carry the same id that register() returns.
		assertEquals(GoogleCloudMessaging.getInstance(mContext).register(), user.gcmid);
		// Passing the titles as the message prints the whole feed when the notice is missing.
		assertTrue(titles.toString(), titles.contains("a notice to show"));
		assertFalse(titles.contains("a daily article to leave out"));
	}

	@Test
	public void firstStartTakesTheDevicesGoogleAccountAsTheUsersId() throws Exception {
		AccountManager accounts = AccountManager.get(mContext);
		// Two accounts have type com.google, and the first of them has a name that is not an email
		// address. The expected UID therefore shows that the app skips that account, and also the
		// other-type accounts placed around it.
		shadowOf(accounts).addAccount(new Account("not an email", "com.google"));
		shadowOf(accounts).addAccount(new Account("first@mail.example", "com.other"));
		shadowOf(accounts).addAccount(new Account("google@mail.example", "com.google"));
		shadowOf(accounts).addAccount(new Account("last@mail.example", "com.other"));
		startApp();

		assertEquals("google@mail.example", User.getUID(mContext));
		// The server must also know a user under that id.
		assertEquals("google@mail.example", ((User) run(new GetUserTask(mContext, null), "google@mail.example").result).uid);
	}

	@Test
	public void feedRefreshesAndLoadsMoreAfterItsLastArticle() throws Exception {
		becomeNewUser();
		// i runs from 0 to PAGE, giving PAGE + 1 posts, so one article lies beyond the first page.
		// With PAGE 10 that means 11 posts and a first page of 10 rows.
		for (int i = 0; i <= ApiServer.PAGE; i++)
			post(512, "page " + i, 0);
		// Chooses only the category of these posts as the feed's mask.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(PsyTalk.PREF_CATEGORIES, 512).commit();
		MainActivity activity = startApp();
		List<Article> first = rows(activity);
		assertEquals(ApiServer.PAGE, first.size());

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Selecting the last row, then forcing a measure and layout at a fixed 480 by 800 size,
		// brings the list's end into view. That is the point at which the test expects the next
		// page to load.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		settle();
		List<Article> more = rows(activity);
		assertTrue(more.size() > ApiServer.PAGE);
		// Ids fall going down the list: the first row of the new page must have a smaller id than
		// the last row of the first page.
		assertTrue(more.get(ApiServer.PAGE).articleid < first.get(ApiServer.PAGE - 1).articleid);

		post(512, "newest", 0);
		refresh(activity);
		assertEquals("newest", titles(activity).get(0));
		// The newest article plus all PAGE + 1 older ones gives PAGE + 2 rows, which is 12 for a
		// PAGE of 10.
		assertEquals("the list's end still shows: the rest loads again", ApiServer.PAGE + 2, titles(activity).size());
		goOffline();
		refresh(activity);
		assertEquals("a failed refresh keeps the rows", ApiServer.PAGE + 2, titles(activity).size());
	}

	@Test
	public void myArticlesFilterShowsOnlyMineAndBackReturnsToFeed() throws Exception {
		becomeNewUser();
		post(Category.DEFAULT_CATEGORY, "someone else's", 0);
		// The second user, whose uid is kept in me, is the one the app then runs as, and "mine" is
		// its post.
		String me = becomeNewUser();
		post(Category.DEFAULT_CATEGORY, "mine", 0);
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(PsyTalk.PREF_CATEGORIES, Category.DEFAULT_CATEGORY).commit();
		MainActivity activity = startApp();
		assertTrue(titles(activity).contains("someone else's"));

		// The my-articles filter must list the newest of mine first, and every row it shows must
		// have me as its author.
		menu(activity, R.id.myarticle);
		settle();
		List<Article> mine = rows(activity);
		assertEquals("mine", mine.get(0).title);
		for (Article article : mine)
			assertEquals(me, article.user.uid);

		// Back from the filtered list must bring the full feed back, including the other user's
		// article.
		activity.onBackPressed();
		settle();
		assertTrue(titles(activity).contains("someone else's"));

		Menu menu = menu(activity);
		assertNull("a release build", menu.findItem(R.id.deleted));
		assertNull(menu.findItem(R.id.reported));
		// The delete task asks before it sends; confirm() is expected to accept, so "mine" ends up
		// deleted.
		DeleteArticleTask delete = new DeleteArticleTask(mContext, null);
		delete.execute(Integer.toString(mine.get(0).articleid));
		confirm();
		// The debuggable flag is set before a fresh activity starts, so that activity's menu is
		// built with the debug-only items.
		mContext.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		activity = startApp();
		menu(activity, R.id.deleted);
		settle();
		// The deleted list must show the article that was just deleted.
		assertEquals("mine", text(activity, R.id.title));
	}

	@Test
	public void uncheckedCategoryLeavesFeedAndProtectedOneStays() throws Exception {
		becomeNewUser();
		post(Category.DEFAULT_CATEGORY, "daily", 0);
		// The mask holds the default set plus the daily category, so the daily post shows at
		// first.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putInt(PsyTalk.PREF_CATEGORIES, Category.DEFAULT_CATEGORIES | Category.DEFAULT_CATEGORY).commit();
		MainActivity activity = startApp();
		assertTrue(titles(activity).contains("daily"));

		// Switching to the hot list first means the categories dialog opens away from the first
		// feed. The checks at the end then prove that Back still leaves the app and that only one
		// list remains.
		menu(activity, R.id.hot);
		settle();
		menu(activity, R.id.action_categories);
		settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// Rows 0 and 2 of the dialog's adapter are the notice and daily categories; the checkbox
		// of each is read from a freshly built row view.
		CheckBox notices = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox);
		CheckBox daily = (CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox);
		// Notices are forced on: the box is checked and cannot be changed.
		assertFalse(notices.isEnabled());
		assertTrue(notices.isChecked());
		// Unchecking daily and pressing the positive button must save a mask that lacks the daily
		// bit.
		daily.performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		// Exactly DEFAULT_CATEGORIES must remain, which shows the daily bit was the only one
		// cleared.
		assertEquals(Category.DEFAULT_CATEGORIES, PreferenceManager.getDefaultSharedPreferences(mContext).getInt(PsyTalk.PREF_CATEGORIES, 0));
		assertFalse(titles(activity).contains("daily"));
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frame);
		// After the change, the frame must hold a single list, with none left stacked under it.
		assertEquals("one list", 1, frame.getChildCount());
		activity.onBackPressed();
		settle();
		assertTrue("Back leaves as from the first feed", activity.isFinishing());
	}

	@Test
	public void recentAdviceOpensItsArticle() throws Exception {
		becomeNewUser();
		Article article = post(Category.DEFAULT_CATEGORY, "advised", 0);
		// The same user advises the article before the app starts, so this is the most recent
		// advice.
		run(new AddAdviceTask(mContext, null), Integer.toString(article.articleid), "0", "recent advice", "0");
		MainActivity activity = startApp();

		menu(activity, R.id.action_advices);
		settle();
		List<Advice> advices = rows(activity);
		assertEquals("recent advice", advices.get(0).content);
		// Tapping the first advice row must open the article that advice belongs to.
		clickRow(activity, 0);

		ArticleActivity articleActivity = opened(activity);
		assertEquals(ArticleActivity.class, articleActivity.getClass());
		assertEquals("advised", text(articleActivity, R.id.title));
		goOffline();
		// This refresh reaches the advices list, which now fills the frame.
		refresh(activity);
		assertEquals("a failed refresh keeps the rows", "recent advice", this.<Advice>rows(activity).get(0).content);
	}
}

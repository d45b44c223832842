package com.bralatra.psytalk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatra.psytalk.AgainstStubServer;
import com.bralatra.psytalk.Advice;
import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.tasks.AddAdviceTask;
import com.bralatra.psytalk.tasks.EditUserTask;
import com.bralatra.psytalk.tasks.GetAdvicesTask;
import com.bralatra.psytalk.tasks.GetArticleTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ArticleActivityTest extends AgainstStubServer {

	private MainActivity mMain;

	/** Opens the article from the feed of its category, as the user does. */
	private ArticleActivity open(Article article) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(PsyTalk.PREF_CATEGORIES, article.category).commit();
		mMain = startApp();
		List<Article> rows = rows(mMain);
		int row = 0;
		while (rows.get(row).articleid != article.articleid)
			row++;
		clickRow(mMain, row);
		return opened(mMain);
	}

	/** Posts an article as another user, then makes the app a new user. */
	private Article postAsAnother(String title, int status) throws Exception {
		becomeNewUser();
		Article article = post(1024, title, status);
		becomeNewUser();
		return article;
	}

	private ListView popupList() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Touches an advice row and returns the ids of the menu that pops up. */
	private List<Integer> popup(ArticleActivity activity, int row) {
		clickRow(activity, row);
		ListAdapter items = popupList().getAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < items.getCount(); i++)
			ids.add(((MenuItem) items.getItem(i)).getItemId());
		return ids;
	}

	private void pick(List<Integer> popup, int id) {
		popupList().performItemClick(null, popup.indexOf(id), id);
	}

	@Test
	public void openingAnothersArticleCountsAViewAndShowsItWithItsAdvices() throws Exception {
		becomeNewUser();
		run(new EditUserTask(mContext, null), "1", "poster", "1990", "[]");
		Article article = post(1024, "illustrated", 0, "http://pictures.example/1.jpg",
				"http://pictures.example/2.jpg", "http://pictures.example/3.jpg", "http://pictures.example/4.jpg");
		String articleid = Integer.toString(article.articleid);
		run(new AddAdviceTask(mContext, null), articleid, "0", "first advice", "0");
		run(new AddAdviceTask(mContext, null), articleid, "0", "second advice", "0");
		becomeNewUser();

		ArticleActivity opened = open(article);
		assertEquals(1, ((Article) run(new GetArticleTask(mContext, null), articleid).result).views);
		assertEquals("illustrated", text(opened, R.id.title));
		assertEquals("about illustrated", text(opened, R.id.content));
		assertEquals("1", text(opened, R.id.views));
		assertEquals("2", text(opened, R.id.advices));
		assertEquals("poster", text(opened, R.id.nickname));
		View header = opened.findViewById(R.id.title).getRootView();
		assertEquals(R.drawable.gender1, image(header, R.id.gender));
		assertEquals(R.drawable.ic_category_school, image(header, R.id.category));
		assertEquals(4, ((ViewPager) opened.findViewById(R.id.pictures)).getAdapter().getCount());
		List<Advice> advices = rows(opened);
		assertEquals(2, advices.size());
		assertEquals("first advice", advices.get(0).content);

		run(new AddAdviceTask(mContext, null), articleid, "0", "third advice", "0");
		opened.onRefresh();
		settle();
		assertEquals(3, rows(opened).size());

		click(opened, R.string.pictures);
		ImagesActivity images = opened(opened);
		ViewPager pages = (ViewPager) images.findViewById(R.id.images);
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3, false);
		assertEquals("the last page and the one beside it", 2, pages.getChildCount());

		goOffline();
		opened.onRefresh();
		settle();
		assertEquals("a failed refresh keeps the rows", 3, rows(opened).size());
	}

	@Test
	public void likeAndHateCountOnceConfirmed() throws Exception {
		Article article = postAsAnother("to like", 0);
		ArticleActivity opened = open(article);

		menu(opened, R.id.action_like);
		confirm();
		menu(opened, R.id.action_hate);
		confirm();
		assertEquals("1", text(opened, R.id.likes));
		assertEquals("1", text(opened, R.id.hates));
		assertEquals(1, ((Article) run(new GetArticleTask(mContext, null), Integer.toString(article.articleid)).result).likes);
	}

	@Test
	public void ownerEditsAndDeletesAndTheFeedReloads() throws Exception {
		becomeNewUser();
		Article article = post(1024, "to edit", 0);
		ArticleActivity opened = open(article);
		Menu menu = menu(opened);
		assertFalse(menu.findItem(R.id.action_like).isEnabled());
		assertFalse(menu.findItem(R.id.action_hate).isEnabled());
		assertTrue(menu.findItem(R.id.action_edit).isEnabled());

		menu(opened, R.id.action_edit);
		AddArticleActivity edit = opened(opened);
		EditText title = (EditText) edit.findViewById(R.id.title);
		assertEquals("to edit", title.getText().toString());
		title.setText("edited");
		click(edit, R.string.submit);
		assertTrue(edit.isFinishing());
		assertEquals("edited", ((Article) run(new GetArticleTask(mContext, null), Integer.toString(article.articleid)).result).title);

		menu(opened, R.id.action_delete);
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(opened).getResultCode());
		assertTrue(opened.isFinishing());
		returnResult(mMain, opened);
		for (Article row : this.<Article>rows(mMain))
			assertTrue(row.articleid != article.articleid);
	}

	@Test
	public void ownerWhoMayNotDeleteHasNoEditOrDelete() throws Exception {
		becomeNewUser();
		ArticleActivity opened = open(post(1024, "kept", Article.STATUS_DISALLOW_SELF_DELETE));
		assertFalse(menu(opened).findItem(R.id.action_edit).isEnabled());
		assertFalse(menu(opened).findItem(R.id.action_delete).isEnabled());
		assertEquals("Its author can't delete it. ", text(opened, R.id.disallow));
	}

	@Test
	public void adviceMenuSelectsTheBestLikesHatesAndDeletes() throws Exception {
		String owner = becomeNewUser();
		Article article = post(1024, "which is best", 0);
		String author = becomeNewUser();
		run(new AddAdviceTask(mContext, null), Integer.toString(article.articleid), "0", "the best", "0");

		actAs(owner);
		ArticleActivity opened = open(article);
		List<Integer> popup = popup(opened, 0);
		assertFalse(popup.contains(R.id.action_like));
		assertFalse(popup.contains(R.id.action_delete));
		pick(popup, R.id.action_select);
		confirm();
		ListView list = (ListView) opened.findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.best).getVisibility());
		assertEquals(R.drawable.ic_selected, image(list.getAdapter().getView(0, null, list), R.id.category));
		assertFalse(popup(opened, 0).contains(R.id.action_select));

		becomeNewUser();
		opened = open(article);
		popup = popup(opened, 0);
		assertFalse(popup.contains(R.id.action_select));
		assertFalse(popup.contains(R.id.action_edit));
		pick(popup, R.id.action_like);
		confirm();
		pick(popup(opened, 0), R.id.action_hate);
		confirm();
		list = (ListView) opened.findViewById(android.R.id.list);
		assertEquals("1", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.likes)).getText());
		assertEquals("1", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.hates)).getText());

		actAs(author);
		opened = open(article);
		popup = popup(opened, 0);
		assertFalse(popup.contains(R.id.action_like));
		pick(popup, R.id.action_delete);
		confirm();
		assertTrue(this.<Advice>rows(opened).isEmpty());
		assertTrue(((List<?>) run(new GetAdvicesTask(mContext, null), Integer.toString(article.articleid), "0").result).isEmpty());
	}

	@Test
	public void secretArticleOpenedByItsIdHidesItsAuthor() throws Exception {
		becomeNewUser();
		run(new EditUserTask(mContext, null), "1", "hidden", "1990", "[]");
		Article article = post(1024, "secret", PsyTalk.STATUS_SECRET);
		becomeNewUser();
		ArticleActivity opened = Robolectric.buildActivity(ArticleActivity.class,
				new Intent(mContext, ArticleActivity.class).putExtra("articleid", article.articleid)).setup().get();
		settle();

		assertEquals("secret", text(opened, R.id.title));
		assertEquals("", text(opened, R.id.nickname));
		View header = opened.findViewById(R.id.title).getRootView();
		assertEquals(R.drawable.ic_gender_secret, image(header, R.id.gender));
		opened.findViewById(R.id.user).performClick();
		assertEquals(null, shadowOf(opened).getNextStartedActivity());
	}

	@Test
	public void writesRepliesToAndEditsAdvices() throws Exception {
		Article article = postAsAnother("needs advice", 0);
		ArticleActivity opened = open(article);
		menu(opened, R.id.action_add);
		AddAdviceActivity form = opened(opened);
		type(form, R.id.content, "my advice");
		click(form, R.string.submit);
		assertTrue(form.isFinishing());
		returnResult(opened, form);
		assertEquals("my advice", this.<Advice>rows(opened).get(0).content);

		pick(popup(opened, 0), R.id.action_add);
		AddAdviceActivity reply = opened(opened);
		type(reply, R.id.content, "a reply");
		click(reply, R.string.submit);
		returnResult(opened, reply);
		List<Advice> advices = rows(opened);
		assertEquals(advices.get(0).adviceid, advices.get(1).parentid);
		ListView list = (ListView) opened.findViewById(android.R.id.list);
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.child).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.child).getVisibility());

		pick(popup(opened, 1), R.id.action_edit);
		AddAdviceActivity edit = opened(opened);
		assertEquals("a reply", ((EditText) edit.findViewById(R.id.content)).getText().toString());
		type(edit, R.id.content, "an edited reply");
		click(edit, R.string.submit);
		returnResult(opened, edit);
		assertEquals("an edited reply", this.<Advice>rows(opened).get(1).content);
	}

	@Test
	public void adviceFormRefusesEmptyContentAndForbiddenSecret() throws Exception {
		Article article = postAsAnother("no secrets", Article.STATUS_DISALLOW_SECRET_ADVICE);
		ArticleActivity opened = open(article);
		menu(opened, R.id.action_add);
		AddAdviceActivity form = opened(opened);
		click(form, R.string.submit);
		assertEquals(form.getString(R.string.error_need_advice), ShadowToast.getTextOfLatestToast());
		type(form, R.id.content, "whispered");
		((CheckBox) form.findViewById(R.id.secret)).setChecked(true);
		click(form, R.string.submit);
		assertEquals(form.getString(R.string.error_secret_advice_not_allowed), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(((List<?>) run(new GetAdvicesTask(mContext, null), Integer.toString(article.articleid), "0").result).isEmpty());
	}
}

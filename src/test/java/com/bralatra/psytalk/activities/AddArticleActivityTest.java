package com.bralatra.psytalk.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.bralatra.psytalk.AgainstStubServer;
import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddArticleActivityTest extends AgainstStubServer {

	private void check(Activity activity, int id) {
		((CheckBox) activity.findViewById(id)).setChecked(true);
	}

	@Test
	public void writesAnArticleWithPicturesAndTheFeedShowsIt() throws Exception {
		becomeNewUser();
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(PsyTalk.PREF_CATEGORIES, 512).commit();
		MainActivity main = startApp();
		menu(main, R.id.action_add);
		AddArticleActivity form = opened(main);

		((Spinner) form.findViewById(R.id.category)).setSelection(1);
		type(form, R.id.title, "written");
		type(form, R.id.content, "its content");
		check(form, R.id.secret);
		check(form, R.id.disallow_self_delete);
		check(form, R.id.disallow_secret_advice);
		type(form, R.id.picture_url, "http://pictures.example/typed.jpg");
		click(form, R.string.add);
		type(form, R.id.picture_url, "http://pictures.example/removed.jpg");
		click(form, R.string.add);

		click(form, R.string.add);
		assertFalse(form.findViewById(R.id.add).isEnabled());
		pickFromGallery(form);
		assertTrue(form.findViewById(R.id.add).isEnabled());

		ViewPager pager = (ViewPager) form.findViewById(R.id.pictures);
		assertEquals(View.VISIBLE, pager.getVisibility());
		pager.getChildAt(1).findViewById(R.id.delete).performClick();
		assertEquals(2, pager.getAdapter().getCount());

		click(form, R.string.submit);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		returnResult(main, form);
		List<Article> feed = rows(main);
		Article written = feed.get(0);
		assertEquals("written", written.title);
		assertEquals(512, written.category);
		assertEquals(PsyTalk.STATUS_SECRET | Article.STATUS_DISALLOW_SELF_DELETE | Article.STATUS_DISALLOW_SECRET_ADVICE, written.status);
		List<String> pictures = written.pictures();
		assertEquals(2, pictures.size());
		assertEquals("http://pictures.example/typed.jpg", pictures.get(0));
		assertArrayEquals(picture(), new URL(pictures.get(1)).openStream().readAllBytes());
	}

	@Test
	public void refusesWhatTheFormLacksWithAToast() throws Exception {
		becomeNewUser();
		AddArticleActivity form = Robolectric.buildActivity(AddArticleActivity.class).setup().get();
		click(form, R.string.submit);
		assertEquals(form.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
		type(form, R.id.title, "title only");
		click(form, R.string.submit);
		assertEquals(form.getString(R.string.error_need_article), ShadowToast.getTextOfLatestToast());
		type(form, R.id.content, "secret chat");
		check(form, R.id.secret);
		((Spinner) form.findViewById(R.id.category)).setSelection(3);
		click(form, R.string.submit);
		assertEquals(form.getString(R.string.error_cannot_secret), ShadowToast.getTextOfLatestToast());
		type(form, R.id.picture_url, "not a url");
		click(form, R.string.add);
		assertEquals(form.getString(R.string.msg_worng_format), ShadowToast.getTextOfLatestToast());

		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(R.id.submit).isEnabled());
		assertEquals(View.GONE, form.findViewById(R.id.pictures).getVisibility());
	}
}

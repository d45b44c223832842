/*
 * Checks the profile screen and its edit form through the app's UI. It covers a profile reached
 * from a feed row and from the profile menu, the values that profile shows, an edit that the
 * profile then reflects, and the form's refusals. Setup data goes in through the same tasks the
 * app uses: one user acts as the advisor whose profile is viewed, and a second new user views it.
 */
package com.bralatra.psytalk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.bralatra.psytalk.AgainstStubServer;
import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.tasks.AddAdviceTask;
import com.bralatra.psytalk.tasks.EditUserTask;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends AgainstStubServer {

	@Test
	public void showsAnothersProfileFromARowAndOnesOwnFromTheMenu() throws Exception {
		becomeNewUser();
		// Sets gender 1, nickname "advisor", birth year 1995 and one picture URL in a JSON array;
		// the assertions below read each of these back.
		run(new EditUserTask(mContext, null), "1", "advisor", "1995", "[\"http://pictures.example/face.jpg\"]");
		Article article = post(1024, "by the advisor", 0);
		// The advisor advises its own article, so its profile counts one article and one advice.
		run(new AddAdviceTask(mContext, null), Integer.toString(article.articleid), "0", "self advice", "0");
		// A second new user becomes the viewer, so the profile opened from the row belongs to
		// someone else.
		becomeNewUser();
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(PsyTalk.PREF_CATEGORIES, 1024).commit();
		MainActivity main = startApp();

		ListView feed = (ListView) main.findViewById(android.R.id.list);
		// Clicks the user view inside the first feed row, taken straight from the adapter.
		feed.getAdapter().getView(0, null, feed).findViewById(R.id.user).performClick();
		UserInfoActivity profile = opened(main);
		assertEquals("advisor", text(profile, R.id.nickname));
		assertEquals(R.drawable.gender1, image(profile.findViewById(android.R.id.content), R.id.gender));
		// Age counts the birth year as year 1: a current year 10 years after 1995 shows 11.
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 1995 + 1), text(profile, R.id.age));
		assertEquals("1", text(profile, R.id.articles));
		assertEquals("1", text(profile, R.id.advices));
		// No advice was ever selected, so bests stays at 0.
		assertEquals("0", text(profile, R.id.bests));
		assertFalse(text(profile, R.id.joined).isEmpty());
		// Another user's secret info stays hidden and its edit button stays disabled.
		assertEquals(View.GONE, profile.findViewById(R.id.secretinfo).getVisibility());
		assertEquals(1, ((ViewPager) profile.findViewById(R.id.images)).getAdapter().getCount());
		assertFalse(profile.findViewById(R.id.edituserinfo).isEnabled());

		// The viewer's own profile has no articles and no pictures, so the pager is gone and
		// editing is enabled.
		menu(main, R.id.action_profile);
		UserInfoActivity mine = opened(main);
		assertEquals("0", text(mine, R.id.articles));
		assertEquals(View.GONE, mine.findViewById(R.id.images).getVisibility());
		assertTrue(mine.findViewById(R.id.edituserinfo).isEnabled());
	}

	@Test
	public void editsOnesProfileAndTheProfileShowsIt() throws Exception {
		becomeNewUser();
		MainActivity main = startApp();
		menu(main, R.id.action_profile);
		UserInfoActivity profile = opened(main);
		click(profile, R.string.edit);
		// Robolectric only records the started intent, so the form is built from it by hand.
		Intent intent = shadowOf(profile).getNextStartedActivity();
		EditUserinfoActivity form = Robolectric.buildActivity(EditUserinfoActivity.class, intent).setup().get();
		// Submit stays disabled until the form's load of the current profile has settled. The year
		// shown is the new user's default of 2000.
		assertFalse(form.findViewById(R.id.submit).isEnabled());
		settle();
		assertTrue(form.findViewById(R.id.submit).isEnabled());
		assertEquals("2000", text(form, R.id.year));

		type(form, R.id.nickname, "renamed");
		type(form, R.id.year, "1990");
		((Spinner) form.findViewById(R.id.gender)).setSelection(1);
		type(form, R.id.profile_url, "http://pictures.example/me.jpg");
		// Two pictures are expected in the end: the typed URL and one picked from the gallery.
		click(form, R.string.add);
		click(form, R.string.add);
		pickFromGallery(form);
		click(form, R.string.submit);
		// A successful save finishes the form.
		assertTrue(form.isFinishing());

		menu(main, R.id.action_profile);
		profile = opened(main);
		assertEquals("renamed", text(profile, R.id.nickname));
		assertEquals(R.drawable.gender1, image(profile.findViewById(android.R.id.content), R.id.gender));
		assertEquals(2, ((ViewPager) profile.findViewById(R.id.images)).getAdapter().getCount());
	}

	@Test
	public void profileFormRefusesEmptyFieldsAndBadUrlsAndSurvivesACanceledPick() throws Exception {
		becomeNewUser();
		EditUserinfoActivity form = Robolectric.buildActivity(EditUserinfoActivity.class).setup().get();
		settle();
		// Each refusal is read from the latest toast. The nickname is checked first, then the
		// year, and neither refusal closes the form.
		type(form, R.id.nickname, "");
		click(form, R.string.submit);
		assertEquals(form.getString(R.string.error_check_nickname), ShadowToast.getTextOfLatestToast());
		type(form, R.id.nickname, "named");
		type(form, R.id.year, "");
		click(form, R.string.submit);
		assertEquals(form.getString(R.string.error_check_bornyear), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		type(form, R.id.profile_url, "no url");
		click(form, R.string.add);
		assertEquals(form.getString(R.string.msg_worng_format), ShadowToast.getTextOfLatestToast());
		// With an empty URL field, add starts another activity. Answering it with RESULT_CANCELED
		// and no data must leave the add button usable.
		type(form, R.id.profile_url, "");
		click(form, R.string.add);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(form.findViewById(R.id.add).isEnabled());

		type(form, R.id.year, "1990");
		// Both fields are now valid, so the save can fail only because the app is offline; the
		// form must stay open with submit enabled again.
		goOffline();
		click(form, R.string.submit);
		assertFalse("a failed save keeps the form", form.isFinishing());
		assertTrue(form.findViewById(R.id.submit).isEnabled());
	}
}

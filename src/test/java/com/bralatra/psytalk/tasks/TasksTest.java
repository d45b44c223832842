/*
 * Exercises the background tasks directly rather than through screens. It covers fetching one
 * advice by id, the confirmation dialog the like task shows before it sends, and how each task's
 * handleResponse turns a JSON reply into objects. likeAnswering starts the like task, clicks one
 * dialog button, and returns the task's TaskResult; likes reads the count back from the server.
 */
package com.bralatra.psytalk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import apps.dotone.library.DefaultHandler;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.AgainstStubServer;
import com.bralatra.psytalk.Advice;
import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.User;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TasksTest extends AgainstStubServer {

	@Test
	@SuppressWarnings("unchecked")
	public void getAdviceTaskFetchesOneAdvice() throws Exception {
		becomeNewUser();
		String articleid = Integer.toString(post(256, "one advice", 0).articleid);
		run(new AddAdviceTask(mContext, null), articleid, "0", "an advice", "0");
		// The lowest int as the last id makes the list begin at the article's first advice.
		List<Advice> advices = (List<Advice>) run(new GetAdvicesTask(mContext, null), articleid,
				Integer.toString(Integer.MIN_VALUE)).result;

		TaskResult found = run(new GetAdviceTask(mContext, new DefaultHandler()), Integer.toString(advices.get(0).adviceid));
		assertEquals(TaskResult.ERR_NONE, found.status);
		assertEquals("an advice", ((Advice) found.result).content);
		// Id 0 names no advice. The task reports ERR_GENERAL with a message and still returns an
		// Advice, whose adviceid is 0, instead of null.
		TaskResult missing = run(new GetAdviceTask(mContext, new DefaultHandler()), "0");
		assertEquals(TaskResult.ERR_GENERAL, missing.status);
		assertNotNull(missing.msg);
		assertEquals(0, ((Advice) missing.result).adviceid);
	}

	/**
	 * Answers the dialog with the given button and settles, then returns the result that get()
	 * waits for.
	 */
	private TaskResult likeAnswering(String articleid, int button) throws Exception {
		LikeArticleTask task = new LikeArticleTask(mContext, null);
		task.execute(articleid);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		settle();
		return task.get();
	}

	private int likes(String articleid) throws Exception {
		return ((Article) run(new GetArticleTask(mContext, null), articleid).result).likes;
	}

	@Test
	public void confirmingSendsAndCancelingSendsNothing() throws Exception {
		becomeNewUser();
		String articleid = Integer.toString(post(256, "confirm", 0).articleid);

		// The negative button gives ERR_GENERAL, and no like reaches the server.
		assertEquals(TaskResult.ERR_GENERAL, likeAnswering(articleid, DialogInterface.BUTTON_NEGATIVE).status);
		assertEquals(0, likes(articleid));
		LikeArticleTask backed = new LikeArticleTask(mContext, null);
		backed.execute(articleid);
		// Canceling the dialog, as Back does, must count as a refusal too.
		ShadowDialog.getLatestDialog().cancel();
		settle();
		assertEquals("Back cancels", TaskResult.ERR_GENERAL, backed.get().status);
		assertEquals(0, likes(articleid));
		assertEquals(TaskResult.ERR_NONE, likeAnswering(articleid, DialogInterface.BUTTON_POSITIVE).status);
		assertEquals(1, likes(articleid));
		// A second confirmed like from the same user gives ERR_DUPLICATE, and the count stays 1.
		assertEquals(TaskResult.ERR_DUPLICATE, likeAnswering(articleid, DialogInterface.BUTTON_POSITIVE).status);
		assertEquals(1, likes(articleid));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void repliesBecomeObjectsByTheirRules() {
		AddImageTask image = new AddImageTask(mContext, null);
		// handleResponse is fed raw JSON with no request sent, so each reply rule is checked on
		// its own.
		String images = System.getProperty("psytalk.image_url");
		// A reply's filename is appended to the picture address from psytalk.image_url; a reply
		// without one falls back to default.jpg.
		assertEquals(images + "7.jpg", image.handleResponse("{\"filename\":\"7.jpg\"}"));
		assertEquals(images + "default.jpg", image.handleResponse("{\"status\":0}"));

		// Only the first of three entries survives: the bare string and the object carrying only
		// an id are both dropped rather than failing the list.
		List<Article> articles = (List<Article>) new GetArticlesTask(mContext, null)
				.handleResponse("{\"articles\":[{\"articleid\":5,\"title\":\"kept\"},\"bad\",{\"articleid\":4}]}");
		assertEquals(1, articles.size());
		assertEquals("kept", articles.get(0).title);
		List<Advice> advices = (List<Advice>) new GetAdvicesTask(mContext, null)
				.handleResponse("{\"advices\":[{\"adviceid\":3,\"content\":\"kept\"}]}");
		assertEquals("kept", advices.get(0).content);
		// An advices value that is not an array yields an empty list.
		assertEquals(0, ((List<Advice>) new GetAdvicesTask(mContext, null).handleResponse("{\"advices\":7}")).size());

		// A reply without an article gives an invalid Article rather than null, and a reply
		// without a user gives a User whose uid is "uid".
		assertFalse(((Article) new GetArticleTask(mContext, null).handleResponse("{\"status\":0}")).isValid());
		assertEquals("uid", ((User) new GetUserTask(mContext, null).handleResponse("{\"status\":0}")).uid);
	}
}

/*
 * Shows one article as a list header above a paged list of its advices, and lets the user like,
 * hate, edit or delete the article and select, like, hate, reply to, edit or delete an advice. The
 * article arrives as JSON in the launching intent, or it is fetched by id through GetArticleTask,
 * whose handler redraws the header via displayArticle. invoceGetAdvicesTask loads advices either
 * from the beginning (first load, refresh, after a child activity returns RESULT_OK) or after the
 * last loaded advice (load more), and AdvicesHandler merges the results into mListItems, which the
 * adapter shares. Every task callback first checks mSwipeRefreshLayout, which onDestroy sets to
 * null, so results that arrive after the screen is gone are dropped.
 */
package com.bralatra.psytalk.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import apps.dotone.library.Callback;
import apps.dotone.library.ListFragmentSwipeRefreshLayout;
import apps.dotone.library.LoadMoreListView;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.Advice;
import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.adapters.AdvicesAdapter;
import com.bralatra.psytalk.tasks.DeleteAdviceTask;
import com.bralatra.psytalk.tasks.DeleteArticleTask;
import com.bralatra.psytalk.tasks.GetAdvicesTask;
import com.bralatra.psytalk.tasks.GetArticleTask;
import com.bralatra.psytalk.tasks.HateAdviceTask;
import com.bralatra.psytalk.tasks.HateArticleTask;
import com.bralatra.psytalk.tasks.LikeAdviceTask;
import com.bralatra.psytalk.tasks.LikeArticleTask;
import com.bralatra.psytalk.tasks.SelectAdviceTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener
		, LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

	private Context mContext = null;
	/**
	 * Starts as an empty Article so that articleid can be set before the fetch; GetArticleHandler
	 * later replaces the whole object with the fetched one.
	 */
	private Article mArticle = new Article();

	private ListFragmentSwipeRefreshLayout mSwipeRefreshLayout = null;
	private LoadMoreListView mListView = null;
	private AdvicesAdapter mListAdapter = null;
	/**
	 * Backing list shared with mListAdapter; a list position p maps to index p-1 here because the
	 * article header sits at position 0.
	 */
	private LinkedList<Advice> mListItems = new LinkedList<Advice>();
	/**
	 * The single header kept for the activity's lifetime; displayArticle swaps its child instead
	 * of adding more header views.
	 */
	private LinearLayout mHeader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		//initialize the ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		setContentView(R.layout.activity_article);

		mSwipeRefreshLayout = (ListFragmentSwipeRefreshLayout) findViewById(R.id.container);
		mListView = (LoadMoreListView) findViewById(android.R.id.list);

		// Created empty before any article is shown, so the header exists even while
		// GetArticleTask is still running.
		mHeader = new LinearLayout(this);

		// Three launch forms are accepted, checked in this order: a full article as JSON, an
		// advice as JSON whose articleid is used to fetch its article, or a bare integer article
		// id.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			if(b.containsKey("article")) {
				String a = b.getString("article");
				try {
					mArticle.parseJsonObject(new JSONObject(a));
					displayArticle();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(b.containsKey("advice")) {
				String a = b.getString("advice");
				try {
					Advice advice = new Advice();
					advice.parseJsonObject(new JSONObject(a));
					// Only the id is kept from the advice; the rest of the article comes from the
					// fetch, and the id also lets the advice load below start before the article
					// arrives.
					mArticle.articleid = advice.articleid;
					//gets article.
					new GetArticleTask(this, new GetArticleHandler()).execute(Integer.toString(advice.articleid));
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(b.containsKey("articleid")) {
				int articleid = b.getInt("articleid");
				mArticle.articleid = articleid;
				//invoce get article task_article.
				new GetArticleTask(this, new GetArticleHandler()).execute(Integer.toString(articleid));
			}
		}

		// Adapter
		mListAdapter = new AdvicesAdapter(this,
				android.R.layout.simple_list_item_1, mListItems);

		mListView.setAdapter(mListAdapter);
		mListView.addHeaderView(mHeader);

		mListView.setHeaderDividersEnabled(true);

		// SwipeRefreshLayout
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mListView.setOnLoadMoreListener(this);

		mListView.setOnItemClickListener(this);

		// mListItems is freshly created at this point, so the first page is requested with reset
		// on each create.
		if(mListItems.size() == 0)
			//invoce get advices task_advices.
			invoceGetAdvicesTask(true);

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleared so that pending task callbacks can tell the activity is gone; each of them
		// returns early when mSwipeRefreshLayout is null.
		mSwipeRefreshLayout = null;
		mListView = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.article, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// In debuggable builds none of the rules below run, so every item keeps the state it has
		// in the menu resource.
		boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (!debuggable) {
			// Owner: like and hate are disabled, and edit and delete follow isDisallowSelfDelete.
			// Anyone else: edit and delete are disabled, and like and hate are enabled.
			if (mArticle.isMine(this)) {
				//no self positiveness.
				if (mArticle.isDisallowSelfDelete()) {
					menu.findItem(R.id.action_delete).setEnabled(false);
					menu.findItem(R.id.action_edit).setEnabled(false);
				}
				else {
					menu.findItem(R.id.action_edit).setEnabled(true);
					menu.findItem(R.id.action_delete).setEnabled(true);
				}

				menu.findItem(R.id.action_hate).setEnabled(false);
				menu.findItem(R.id.action_like).setEnabled(false);
			}
			else {
				menu.findItem(R.id.action_delete).setEnabled(false);
				menu.findItem(R.id.action_edit).setEnabled(false);

				menu.findItem(R.id.action_hate).setEnabled(true);
				menu.findItem(R.id.action_like).setEnabled(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch (id) {
			case R.id.action_like:
				//invoce like task_article.
				new LikeArticleTask(this, new Callback() {
					@Override
					public void onResult(TaskResult result) {
						if (mSwipeRefreshLayout == null)
							return;

						if (TaskResult.ERR_NONE == result.status) {
							// Only the local count changes; the article is not fetched again, and
							// displayArticle redraws the header from this object.
							mArticle.likes++;
							displayArticle();
						}
					}
				}).execute(Integer.toString(mArticle.articleid));
				break;
			case R.id.action_add: {
				Intent i = new Intent(this, AddAdviceActivity.class);
				i.putExtra("article", mArticle.toString());
				// Started for a result so that onActivityResult reloads the advices when the new
				// advice is saved with RESULT_OK.
				startActivityForResult(i, 0);
			}
			break;
			case R.id.action_hate: {
				//invoce hate article task_article.
				new HateArticleTask(this, new Callback() {
					@Override
					public void onResult(TaskResult result) {
						if (mSwipeRefreshLayout == null)
							return;

						if (TaskResult.ERR_NONE == result.status) {
							mArticle.hates++;
							displayArticle();
						}
					}
				}).execute(Integer.toString(mArticle.articleid));
			}
			break;
			case R.id.action_edit: {
				Intent i = new Intent(this, AddArticleActivity.class);
				i.putExtra("article", mArticle.toString());
				// Started without a result, so returning from the editor triggers no reload here.
				startActivity(i);
			}
			break;
			case R.id.action_delete:
				//invoce delete task_article.
				new DeleteArticleTask(this, new Callback() {
					@Override
					public void onResult(TaskResult result) {
						if (mSwipeRefreshLayout == null)
							return;

						if (TaskResult.ERR_NONE == result.status) {
							// RESULT_OK tells the activity that started this one for a result that
							// the article was deleted.
							setResult(RESULT_OK);
							finish();
						}
					}
				}).execute(Integer.toString(mArticle.articleid));
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void invoceGetAdvicesTask(boolean reset) {
		// With reset false and a non-empty list, the request continues after the last advice's id.
		// Otherwise Integer.MIN_VALUE is sent as the starting id: a refresh of a list whose last
		// adviceid is 42 still sends MIN_VALUE, the same value as the first load.
		if((mListItems == null || mListItems.size() > 0) && reset == false)
			//invoce GetAdvicesTask task_advices.
			new GetAdvicesTask(this, new AdvicesHandler(reset)).execute(Integer.toString(mArticle.articleid),
					Integer.toString(mListItems.getLast().adviceid));
		else
			//invoce GetAdvicesTask task_advices.
			new GetAdvicesTask(this, new AdvicesHandler(reset)).execute(Integer.toString(mArticle.articleid),
					Integer.toString(Integer.MIN_VALUE));
	}

	private class AdvicesHandler implements Callback {
		/**
		 * Tells whether this response replaces the list (first load, refresh) or is appended to it
		 * (load more).
		 */
		private boolean mReset = false;
		public AdvicesHandler(boolean reset) {
			mReset = reset;
		}

		@Override
		public void onResult(TaskResult result) {
			if (mSwipeRefreshLayout == null)
				return;

			// The list is cleared only once the reset result arrives, so old advices stay visible
			// while loading. A null result leaves the list as it was.
			List<Advice> objects = (List<Advice>)result.result;
			if(objects != null) {
				if(mReset)
					mListItems.clear();
				// Add the new advices to the end of the list
				mListItems.addAll(objects);
				// Update the listview with the new advices.
				mListAdapter.notifyDataSetChanged();
			}

			// Signal SwipeRefreshLayout to stop the progress spinner
			mListView.setLoadMoreComplete();
			// Both progress indicators stop even when the result is null, so a failed load does
			// not leave a spinner running.
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	private void displayArticle() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with the list as parent but not attached, so its layout params come from the
		// list; it is then placed inside mHeader.
		View header = inflater.inflate(R.layout.item_article, mListView, false);
		mArticle.show(header);
		// Removing the previous article view keeps one view in the header after repeated redraws,
		// for example after each like.
		if(mHeader.getChildCount() > 0)
			mHeader.removeAllViews();
		mHeader.addView(header);
	}

	private class GetArticleHandler implements Callback {
		@Override
		public void onResult(TaskResult result) {
			if (mSwipeRefreshLayout == null)
				return;

			// Replaces the placeholder Article, including the articleid set in onCreate, with the
			// task's result.
			mArticle = (Article)result.result;
			displayArticle();
		}
	}

	@Override
	public void onRefresh() {
		invoceGetAdvicesTask(true);
	}

	@Override
	public void onLoadMore() {
		invoceGetAdvicesTask(false);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any child activity that finishes with RESULT_OK triggers a full reload of the advices,
		// whatever the request code.
		switch (resultCode) {
			case RESULT_OK:
				//refresh advices.
				invoceGetAdvicesTask(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Position 0 is the article header added in onCreate, so tapping it opens no menu.
		if(position == 0)
			return;

		// Captured as final so that the task callbacks below update this same advice object and
		// write it back at the same index.
		final Advice advice = mListItems.get(position-1);

		// Show menu
		PopupMenu popupMenu = new PopupMenu(ArticleActivity.this, view) {
			@Override
			public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_select: {
						//invoce SelectAdviceTask task_advices.
						new SelectAdviceTask(mContext, new Callback() {
							@Override
							public void onResult(TaskResult result) {
								if (mSwipeRefreshLayout == null)
									return;

								if (TaskResult.ERR_NONE == result.status) {
									// Selecting marks both the advice and the article, then
									// redraws the header and the list row.
									advice.setSelected();
									mArticle.setSelected();
									displayArticle();
									mListItems.set(position-1, advice);
                                	mListAdapter.notifyDataSetChanged();
								}
							}
						}).execute(Integer.toString(mArticle.articleid),
								Integer.toString(advice.adviceid));
						break;
					}
					case R.id.action_like: {
						//invoce like task_advices.
						new LikeAdviceTask(mContext, new Callback() {
							@Override
							public void onResult(TaskResult result) {
								if (mSwipeRefreshLayout == null)
									return;

								if (TaskResult.ERR_NONE == result.status) {
									advice.likes++;
									mListItems.set(position-1, advice);
									mListAdapter.notifyDataSetChanged();
								}
							}
						}).execute(Integer.toString(advice.adviceid));
						break;
					}
					case R.id.action_add: {
						Intent i = new Intent(mContext, AddAdviceActivity.class);
						i.putExtra("article", mArticle.toString());
						i.putExtra("parent", advice.toString());
						startActivityForResult(i, 0);
					}
						break;
					case R.id.action_hate:
						//invoce hate task_advices.
						new HateAdviceTask(mContext, new Callback() {
							@Override
							public void onResult(TaskResult result) {
								if (mSwipeRefreshLayout == null)
									return;

								if (TaskResult.ERR_NONE == result.status) {
									advice.hates++;
									mListItems.set(position-1, advice);
									mListAdapter.notifyDataSetChanged();
								}
							}
						}).execute(Integer.toString(advice.adviceid));
						break;
					case R.id.action_edit: {
						Intent i = new Intent(mContext, AddAdviceActivity.class);
						i.putExtra("advice", advice.toString());
						startActivityForResult(i, 0);
					}
						break;
					case R.id.action_delete:
						//invoce delete task_advices.
						new DeleteAdviceTask(mContext, new Callback() {
							@Override
							public void onResult(TaskResult result) {
								if (mSwipeRefreshLayout == null)
									return;

								if (TaskResult.ERR_NONE == result.status) {
									// A deleted advice disappears by reloading the whole list
									// rather than by dropping one row.
									onRefresh();
								}
							}
						}).execute(Integer.toString(advice.adviceid));
					default:
						break;
				}
				return super.onMenuItemSelected(menu, item);
			}
		};
		popupMenu.inflate(R.menu.advice);
		// Filtering runs only in non-debuggable builds; several rules may remove the same item,
		// and Menu.removeItem does nothing when the item is already gone.
		boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (!debuggable) {
			// The article's owner cannot like advices and may select one only while the article
			// has no selection and isSuda is false; anyone else never sees select.
			if (mArticle.isMine(this)) {
				popupMenu.getMenu().removeItem(R.id.action_like);

				//no selection after selected or in case of Suda.
				if (mArticle.isSelected() || mArticle.isSuda())
					popupMenu.getMenu().removeItem(R.id.action_select);
			}
			else {
				//Only the article's owner may select
				popupMenu.getMenu().removeItem(R.id.action_select);
			}

			// The advice's owner loses select, like and hate; for anyone else, edit and delete are
			// removed. For example, the article's owner viewing another user's advice on an
			// unselected article keeps select, hate and add.
			if (advice.isMine(this)) {
				//No selection of own advice
				popupMenu.getMenu().removeItem(R.id.action_select);
				//Not even to like
				popupMenu.getMenu().removeItem(R.id.action_like);
				//And Hate
				popupMenu.getMenu().removeItem(R.id.action_hate);
			}
			else {
				//Only the advice's owner may edit/delete
				popupMenu.getMenu().removeItem(R.id.action_edit);
				popupMenu.getMenu().removeItem(R.id.action_delete);
			}
		}

		popupMenu.show();
	}

	/**
	 * Starts the images activity with the article's pictures.
	 * @param view the clicked view
	 */
	public void onImages(View view) {
		Intent i = new Intent(this, ImagesActivity.class);
		// The pictures are passed as they are; ImagesActivity parses this extra as a JSON array
		// string of URLs.
		i.putExtra(PsyTalk.IMAGES, mArticle.pictures);
		startActivity(i);
	}
}

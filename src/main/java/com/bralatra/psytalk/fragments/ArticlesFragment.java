/*
 * Shows the articles of one category, taken from the "category" argument, with pull-to-refresh and
 * load-more paging by the last articleid. GetArticlesHandler replaces the list on a reset and
 * appends otherwise, then ends both loading indicators. Tapping an article the user does not own
 * bumps its view count locally, reports the view with ViewArticleTask and opens ArticleActivity
 * for a result; RESULT_OK reloads from the top.
 */
package com.bralatra.psytalk.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import apps.dotone.library.Callback;
import apps.dotone.library.ListFragmentSwipeRefreshLayout;
import apps.dotone.library.LoadMoreListView;
import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.activities.ArticleActivity;
import com.bralatra.psytalk.adapters.ArticlesAdapter;
import com.bralatra.psytalk.tasks.GetArticlesTask;
import com.bralatra.psytalk.tasks.ViewArticleTask;

import java.util.LinkedList;
import java.util.List;

public class ArticlesFragment extends Fragment implements LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private Context mContext = null;
	private LoadMoreListView mListView;
	private LinkedList<Article> mListItems = new LinkedList<Article>();
	private ArticlesAdapter mListAdapter;
	private int mCategory = 0;
	private ListFragmentSwipeRefreshLayout mSwipeRefreshLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = inflater.getContext();

		View rootView = inflater.inflate(R.layout.fragment_base, container, false);

		mSwipeRefreshLayout = (ListFragmentSwipeRefreshLayout)rootView.findViewById(R.id.container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mListAdapter = new ArticlesAdapter(mContext, android.R.layout.simple_list_item_1, mListItems);
		mListView = (LoadMoreListView)rootView.findViewById(android.R.id.list);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnLoadMoreListener(this);

		// The category goes to GetArticlesTask as its first parameter, written in base 10.
		mCategory = getArguments().getInt("category");

		// Fetch only when empty, since the list field outlives a recreated view.
		if (mListItems.size() <= 0)
			invoceGetTask(true);

		return rootView;
	}

	@Override
	public void onLoadMore() {
		invoceGetTask(false);
	}

	@Override
	public void onRefresh() {
		invoceGetTask(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Article article = mListItems.get(position);
		// The user's own articles are not counted. The local increment shows at once, while
		// ViewArticleTask reports the view with no callback.
		if (!article.isMine(getActivity())) {
			article.views++;
			mListItems.set(position, article);
			mListAdapter.notifyDataSetChanged();

			new ViewArticleTask(getActivity(), null).execute(new String[]{Integer.toString(article.articleid)});
		}
		Intent i = new Intent(mContext, ArticleActivity.class);
		i.putExtra("article", article.toString());
        ((Activity)mContext).startActivityForResult(i, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK triggers a reset fetch, replacing the list with the newest page.
		if (Activity.RESULT_OK==resultCode) {
			invoceGetTask(true);
		}
	}

	private void invoceGetTask(boolean reset) {
		// An empty list or a reset sends Integer.MAX_VALUE as the cursor; otherwise the last
		// articleid is sent, so a list ending at 57 asks for what follows 57.
		if ((mListItems!=null && mListItems.size()<=0) || reset)
			new GetArticlesTask(mContext, new GetArticlesHandler(reset)).execute(new String[]{Integer.toString(mCategory, 10), Integer.toString(Integer.MAX_VALUE)});
		else
			new GetArticlesTask(mContext, new GetArticlesHandler(reset)).execute(new String[]{Integer.toString(mCategory, 10), Integer.toString(mListItems.getLast().articleid)});
	}

	private class GetArticlesHandler implements Callback {
		private boolean mReset = false;

		public GetArticlesHandler(boolean reset) {
			mReset = reset;
		}

		@Override
		public void onResult(TaskResult result) {
			// A late result after detaching is ignored; the indicators end even when the result is
			// null.
			if (!ArticlesFragment.this.isDetached()) {
				@SuppressWarnings("unchecked")
				List<Article> objects = (List<Article>)result.result;
				if (objects != null) {
					if (mReset)
						mListItems.clear();
					mListItems.addAll(objects);
					mListAdapter.notifyDataSetChanged();
				}
				mListView.setLoadMoreComplete();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}
}

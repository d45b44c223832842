/*
 * Shows a list of advices with pull-to-refresh and load-more. The first view creation and every
 * refresh fetch the newest page and replace the list; load-more asks for entries past the last
 * adviceid held and appends them. Results come back through GetAdvicesHandler, which also ends
 * both loading indicators. Tapping a row opens ArticleActivity with that advice.
 */
package com.bralatra.psytalk.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.bralatra.psytalk.Advice;
import com.bralatra.psytalk.R;
import com.bralatra.psytalk.activities.ArticleActivity;
import com.bralatra.psytalk.adapters.AdvicesAdapter;
import com.bralatra.psytalk.tasks.DeleteAdviceTask;
import com.bralatra.psytalk.tasks.GetAdvicesTask;

import java.util.LinkedList;
import java.util.List;

public class AdvicesFragment extends Fragment implements LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private Context mContext = null;
	private LoadMoreListView mListView;
	private LinkedList<Advice> mListItems = new LinkedList<Advice>();
	private AdvicesAdapter mListAdapter;
	private int mCategory = 0;
	private ListFragmentSwipeRefreshLayout mSwipeRefreshLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = inflater.getContext();

		View rootView = inflater.inflate(R.layout.fragment_base, container, false);

		mSwipeRefreshLayout = (ListFragmentSwipeRefreshLayout)rootView.findViewById(R.id.container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mListAdapter = new AdvicesAdapter(mContext, android.R.layout.simple_list_item_1, mListItems);
		mListView = (LoadMoreListView)rootView.findViewById(android.R.id.list);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnLoadMoreListener(this);

		mCategory = getArguments().getInt("category");

		// mListItems is a field, so it outlives a recreated view; a new view then shows the loaded
		// items without fetching again.
		if (mListItems.size() <= 0) {
			invoceGetTask(true);
		}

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
		Advice advice = mListItems.get(position);
		Intent i = new Intent(mContext, ArticleActivity.class);
		// The advice travels as its string form under the "advice" key.
		i.putExtra("advice", advice.toString());
		mContext.startActivity(i);
	}

	private void invoceGetTask(boolean reset) {
		// An empty list or a reset sends Integer.MAX_VALUE as the cursor to get the newest page;
		// otherwise the last item's id is sent, so a list ending at adviceid 120 sends "120".
		if ((mListItems!=null && mListItems.size()<=0) || reset) {
			new GetAdvicesTask(mContext, new GetAdvicesHandler(reset)).execute(new String[]{Integer.toString(0), Integer.toString(Integer.MAX_VALUE)});
		} else {
			new GetAdvicesTask(mContext, new GetAdvicesHandler(reset)).execute(new String[]{Integer.toString(0), Integer.toString(mListItems.getLast().adviceid)});
		}
	}

	private void DialogAdviceOption(final int itempos) {

	}

	private void handleAdviceOption(int itempos, int option) {
		PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Only the positive button sends the delete; the negative one just closes the dialog.
	 */
	private void deletedialog(final int _id) {
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle(R.string.message_delete_confirm);
		ab.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete(_id);
			}
		});
		ab.show();
	}

	private void delete(int _id) {
		// The null callback means nothing here updates the list after the delete.
		new DeleteAdviceTask(mContext, null).execute(new String[]{Integer.toString(_id)});
	}

	private class GetAdvicesHandler implements Callback {
		/**
		 * Fixed per request, so a refresh replaces the list and a load-more appends, even if
		 * several requests overlap.
		 */
		private boolean mReset = false;

		public GetAdvicesHandler(boolean reset) {
			mReset = reset;
		}

		@Override
		public void onResult(TaskResult result) {
			// A result that arrives after the fragment is detached is dropped without touching the
			// views.
			if (!AdvicesFragment.this.isDetached()) {
				@SuppressWarnings("unchecked")
				List<Advice> objects = (List<Advice>)result.result;
				if (objects != null) {
					if (mReset)
						mListItems.clear();
					mListItems.addAll(objects);
					mListAdapter.notifyDataSetChanged();
				}
				// The indicators are ended even when the result is null, so a failed request does
				// not leave a spinner running.
				mListView.setLoadMoreComplete();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}
}

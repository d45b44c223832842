package apps.dotone.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows when its last row comes into view, once until
 * setLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public abstract void onLoadMore();
	}

	private OnLoadMoreListener mListener = null;
	private boolean mLoading = false;
	/**
	 * The row count when onLoadMore was last called, kept after a load that added nothing so that
	 * it doesn't ask again; any other completion, a refresh too, forgets it.
	 */
	private int mLoadedCount = -1;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mListener = listener;
	}

	public void setLoadMoreComplete() {
		int rows = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (!mLoading || rows != mLoadedCount)
			mLoadedCount = -1;
		mLoading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Header and footer rows don't count: a list holding only those has nothing to continue.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (mListener != null && !mLoading && rows > 0 && rows != mLoadedCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoading = true;
			mLoadedCount = rows;
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}

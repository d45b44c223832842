package apps.dotone.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh frame around a screen's list.
 */
public class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

	public ListFragmentSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

package apps.dotone.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager that shows a list of pictures.
 */
public class StateViewPager extends ViewPager {

	public StateViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

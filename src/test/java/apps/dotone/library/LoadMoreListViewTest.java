package apps.dotone.library;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

	private int mCalls = 0;

	private void layout(LoadMoreListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void asksOnceWhenLastRowShowsUntilComplete() {
		LoadMoreListView list = new LoadMoreListView(RuntimeEnvironment.getApplication(), null);
		ArrayList<String> rows = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, rows);
		list.addHeaderView(new View(list.getContext()));
		list.setAdapter(adapter);
		list.setOnLoadMoreListener(() -> mCalls++);

		layout(list);
		assertEquals("a header alone", 0, mCalls);

		rows.addAll(Collections.nCopies(3, "row"));
		adapter.notifyDataSetChanged();
		layout(list);
		layout(list);
		assertEquals(1, mCalls);

		list.setLoadMoreComplete();
		layout(list);
		assertEquals("a load that added nothing", 1, mCalls);

		rows.add("more");
		adapter.notifyDataSetChanged();
		layout(list);
		assertEquals(2, mCalls);
		list.setLoadMoreComplete();
		layout(list);
		assertEquals("again a load that added nothing", 2, mCalls);

		rows.set(0, "refreshed");
		adapter.notifyDataSetChanged();
		list.setLoadMoreComplete();
		layout(list);
		assertEquals("a refresh to the same count", 3, mCalls);
	}
}

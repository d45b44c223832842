/*
 * List adapter for Advice rows: a row layout is inflated only when the list offers no view to
 * recycle, and each Advice fills its own row through show().
 */
package com.bralatra.psytalk.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bralatra.psytalk.Advice;
import com.bralatra.psytalk.R;

import java.util.List;

public class AdvicesAdapter extends ArrayAdapter<Advice> {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private SharedPreferences mSP = null;

	public AdvicesAdapter(Context context, int textViewResourceId, List<Advice> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;

		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSP = PreferenceManager.getDefaultSharedPreferences(mContext);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the previous advice's content, so advice.show must set every field of
		// the row it is given.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_advice, parent, false);
		Advice advice = getItem(position);
		advice.show(convertView);
		return convertView;
	}
}

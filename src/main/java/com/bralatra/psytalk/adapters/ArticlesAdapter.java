package com.bralatra.psytalk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.R;

import java.util.List;

/**
 * Lists Article rows; each Article binds itself into its row view.
 */
public class ArticlesAdapter extends ArrayAdapter<Article> {

	public ArticlesAdapter(Context context, int textViewResourceId, List<Article> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_article, parent, false);
		getItem(position).show(convertView);
		return convertView;
	}
}

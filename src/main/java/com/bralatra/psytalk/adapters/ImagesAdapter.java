/*
 * Pager adapter showing one page per image URL in a list owned by the caller. Each page is
 * inflated on demand, its image loaded asynchronously by Universal Image Loader and labelled with
 * its 1-based position and the total. In editable mode a delete button removes its URL from that
 * shared list, so the caller sees the removal, and resets the adapter on the given pager so every
 * page is rebuilt.
 */
package com.bralatra.psytalk.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apps.dotone.library.StateViewPager;

import com.bralatra.psytalk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImagesAdapter extends PagerAdapter implements View.OnClickListener {
	private Context mContext = null;
	private ArrayList<String> mItems = null;
	private boolean mEditable = false;
    private StateViewPager mPager = null;
    private boolean mFull = false;

	/**
	 * The pager is used only when a delete is clicked, which needs editable; the two-argument
	 * constructor passes a null pager with editable false.
	 */
	public ImagesAdapter(Context context, StateViewPager pager, ArrayList<String> items, boolean editable, boolean full) {
        super();
		mContext = context;
        mPager = pager;
		mItems = items;
		mEditable = editable;
        mFull = full;
	}

	public ImagesAdapter(Context context, StateViewPager pager, ArrayList<String> items, boolean editable) {
		this(context, pager, items, editable, false);
	}

	public ImagesAdapter(Context context, StateViewPager pager, ArrayList<String> items) {
		this(context, pager, items, false, false);
	}

	public ImagesAdapter(Context context, ArrayList<String> items) {
		this(context, null, items, false, false);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(mFull ? R.layout.item_image_full : R.layout.item_image, container, false);
		String picture_url = mItems.get(position);
		BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
		resizeOptions.inSampleSize = 3;
		resizeOptions.inScaled = true;
		// Images are cached on disk and fall back to the launcher icon if loading fails.
		DisplayImageOptions iconoption = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
	            .showImageOnFail(R.drawable.ic_launcher)
	            .decodingOptions(resizeOptions)
	            .build();
		ImageLoader.getInstance().displayImage(picture_url, (ImageView)view.findViewById(R.id.picture), iconoption);
		((TextView)view.findViewById(R.id.position)).setText(Integer.toString(position + 1));
		((TextView)view.findViewById(R.id.images)).setText(Integer.toString(getCount()));
		if (mEditable) {
			view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			// The URL in the tag is how onClick finds which list entry to remove.
			view.findViewById(R.id.delete).setTag(picture_url);
			view.findViewById(R.id.delete).setOnClickListener(this);
		} else {
			view.findViewById(R.id.delete).setVisibility(View.GONE);
		}
		container.addView(view, container.getChildCount());

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onClick(View view) {
		// Removes only the first entry equal to the clicked URL, so a duplicate URL stays in the
		// list.
		for (int i=0; i<mItems.size(); i++) {
			if (mItems.get(i).equals(view.getTag())) {
				if (mItems.remove(mItems.get(i)))
					notifyDataSetChanged();
				break;
			}
		}
		// Setting the adapter again rebuilds every page; the default getItemPosition keeps
		// existing pages, so their labels and totals would otherwise stay stale after a removal.
		mPager.setAdapter(this);
	}
}

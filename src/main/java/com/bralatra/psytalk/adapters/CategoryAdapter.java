/*
 * Lists the categories as checkable rows whose state is kept as one int bitmask in the default
 * shared preferences under PREF_CATEGORIES. getView derives each checkbox from that mask and
 * onCheckedChanged writes the toggled bits back, so the stored mask is the only selection state.
 * ViewHolder caches each row's checkbox and icon across recycling.
 */
package com.bralatra.psytalk.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bralatra.psytalk.Category;
import com.bralatra.psytalk.PsyTalk;
import com.bralatra.psytalk.R;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> implements CompoundButton.OnCheckedChangeListener {
	private SharedPreferences mSP = null;

	public CategoryAdapter(Context context, int resource, List<Category> categories) {
		super(context, resource, categories);

		mSP = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);

			// The holder goes in the row's tag so a recycled row skips the findViewById lookups.
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.checkbox = (CheckBox)rowView.findViewById(R.id.checkbox);
			viewHolder.icon = (ImageView)rowView.findViewById(R.id.icon);

			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder)rowView.getTag();
		Category category = getItem(position);

		// With nothing stored, the default categories start selected.
		int prefCategory = mSP.getInt(PsyTalk.PREF_CATEGORIES, Category.DEFAULT_CATEGORIES);
		// A category whose bits all lie within PROTECTED_CATEGORY cannot be toggled.
		if ((category.category&Category.PROTECTED_CATEGORY) == category.category) {
			holder.checkbox.setEnabled(false);
		} else {
			holder.checkbox.setEnabled(true);
		}

		holder.checkbox.setText(category.title);
		// The category bits ride on the checkbox because one listener, this adapter, serves every
		// row and must know which category changed.
		holder.checkbox.setTag(R.id.category, category.category);
		// A row is checked only when all of its bits are in the mask: with mask 0b0110, category
		// 0b0100 is checked but 0b1001 is not.
		if ((category.category&prefCategory) == category.category) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		holder.checkbox.setOnCheckedChangeListener(this);
		holder.icon.setImageResource(category.resourceid);

		return rowView;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		SharedPreferences.Editor e = mSP.edit();
		// The mask is re-read on each change so toggles build on the latest stored value: mask
		// 0b0011 with 0b0001 unchecked becomes 0b0010, and checking 0b0100 then gives 0b0110.
		// commit writes synchronously before returning.
		int prefCategory = mSP.getInt(PsyTalk.PREF_CATEGORIES, Category.DEFAULT_CATEGORIES);
		int thisCategory = (Integer) view.getTag(R.id.category);
		if (checked) {
			prefCategory |= thisCategory;
		} else {
			prefCategory &= ~thisCategory;
		}
		e.putInt(PsyTalk.PREF_CATEGORIES, prefCategory);
		e.commit();
	}

	static class ViewHolder {
		public CheckBox checkbox;
		public ImageView icon;
	}
}

/*
 * Shows each DnnGroupItem as one row holding the item's Description field. The list is kept as
 * passed, not copied, so the caller's changes appear after notifyDataSetChanged.
 */
package com.cyvevia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvevia.data.DnnGroupItem;

import java.util.List;

/**
 * Rows for the items of one resort guide group. The position doubles as the item id.
 */
public class ResortGuideAdapter extends BaseAdapter {
	private List<DnnGroupItem> groupItems;
	private Context context;

	public ResortGuideAdapter(Context context, List<DnnGroupItem> groupItems) {
		this.groupItems = groupItems;
		this.context = context;
	}

	public int getCount() {
		return groupItems.size();
	}

	public DnnGroupItem getItem(int position) {
		return groupItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when it is given; otherwise inflates resort_guide_row with no parent. The
	 * text is set on every call, so a recycled row shows the right item.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.resort_guide_row, null);
		}

		TextView descriptionTextView = (TextView) v.findViewById(R.id.description);
		descriptionTextView.setText(groupItems.get(position).Description);

		return v;
	}
}

/*
 * Backs one list section whose rows each show one field of an AttractionDetail. The row keys fix
 * how many rows there are and their order. getView looks each key up on the detail with
 * GetByRowName and puts the result into the row's description text.
 */
package com.cyvevia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvevia.data.AttractionDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for one detail section: for each row key, the detail's raw value under that key. The
 * position doubles as the item id.
 */
public class AttractionDetailAdapter extends BaseAdapter {
	/**
	 * A private copy taken in the constructor, so later changes to the caller's list never show
	 * here.
	 */
	private List<String> rowKeys;
	private AttractionDetail attractionDetail;
	private Context context;

	public AttractionDetailAdapter(Context context, List<String> rowKeys, AttractionDetail attractionDetail) {
		// Copied, so missing keys throw NullPointerException here and the caller skips the section.
		this.rowKeys = new ArrayList<String>(rowKeys);
		this.attractionDetail = attractionDetail;
		this.context = context;
	}

	public int getCount() {
		return rowKeys.size();
	}

	public String getItem(int position) {
		return rowKeys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when the list hands one back, so only the first rows need inflating. The
	 * text is written on every call, so a recycled row never keeps the field of the row it showed
	 * before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the list attaches it and supplies the layout params.
			v = vi.inflate(R.layout.attraction_detail_row, null);
		}

		TextView descriptionTextView = (TextView) v.findViewById(R.id.DescriptionTextView);
		descriptionTextView.setText(attractionDetail.GetByRowName(rowKeys.get(position)));

		return v;
	}
}

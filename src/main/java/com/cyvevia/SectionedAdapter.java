/*
 * Flattens a list of sections into one position space, where each section takes one header
 * position plus its adapter's count. getItem, getItemViewType, isEnabled and getView all walk the
 * sections in order, subtracting each section's size until the position falls inside one. There, 0
 * means the header and anything else is that adapter's row at position minus one. View types are
 * remapped the same way, so the list recycles headers and each section's rows separately.
 */
package com.cyvevia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list. Each section is a header row, built by the subclass in
 * getHeaderView, followed by the rows of its adapter. A header row's item is its caption and it
 * is not enabled.
 */
public abstract class SectionedAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * Add order is the order the sections appear in the list.
	 */
	private List<Section> sections = new ArrayList<Section>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		sections.add(new Section(caption, adapter));
		// Every position after the new section's start may have moved, so an attached list must
		// re-query.
		notifyDataSetChanged();
	}

	/**
	 * Removes every section, and tells an attached list that the rows are gone.
	 */
	public void clearAdapter() {
		sections.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		int total = 0;

		for (Section section : sections) {
			// Example: sections with 3 and 0 rows give 4 + 1 = 5 positions; an empty section still
			// shows its header.
			total += section.adapter.getCount() + 1;
		}

		return total;
	}

	public Object getItem(int position) {
		for (Section section : sections) {
			if (position == 0) {
				return section.caption;
			}

			// Example: with sections of 3 and 2 rows, position 5 skips the first section's 4,
			// becomes 1, and gives the second adapter's item 0.
			int size = section.adapter.getCount() + 1;

			if (position < size) {
				return section.adapter.getItem(position - 1);
			}

			position -= size;
		}

		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * One type for the headers, then each section's own types after those of the sections before
	 * it.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 1;

		for (Section section : sections) {
			total += section.adapter.getViewTypeCount();
		}

		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;

		for (Section section : sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}

			int size = section.adapter.getCount() + 1;

			if (position < size) {
				// Example: if the first section's adapter has 2 view types, the second section's
				// type 0 becomes 1 + 2 = 3.
				return typeOffset + section.adapter.getItemViewType(position - 1);
			}

			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}

		// A position past the end gets no recycling.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Section section : sections) {
			if (position == 0) {
				return false;
			}

			int size = section.adapter.getCount() + 1;

			if (position < size) {
				// A plain Adapter has no isEnabled, so its rows count as enabled.
				if (section.adapter instanceof ListAdapter) {
					return ((ListAdapter) section.adapter).isEnabled(position - 1);
				}
				return true;
			}

			position -= size;
		}

		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;

		for (Section section : sections) {
			if (position == 0) {
				return getHeaderView(section.caption, sectionIndex, convertView, parent);
			}

			int size = section.adapter.getCount() + 1;

			if (position < size) {
				return section.adapter.getView(position - 1, convertView, parent);
			}

			position -= size;
			sectionIndex++;
		}

		return null;
	}

	private static class Section {
		String caption;
		Adapter adapter;

		Section(String caption, Adapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}
}

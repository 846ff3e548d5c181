/*
 * Joins fixed views and whole adapters into one ListView adapter. Every position query goes
 * through locate, which walks the pieces in order, subtracting each piece's row count until the
 * position falls inside one, and leaves the answer in the piece, row and typeOffset fields. The
 * caller reads those fields right after, so every public method must call locate first, and two
 * position queries must never interleave. Sub-adapters report changes through the shared observer,
 * so the merged list refreshes whenever any of them does.
 */
package com.obbelio.tracking.android.activity.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of pieces shown in the order they are added: a view given to addView is one row,
 * an adapter given to addAdapter brings all its rows.
 */
public class MergeAdapter extends BaseAdapter {

	/**
	 * Each piece is a View or a ListAdapter.
	 */
	private List<Object> pieces = new ArrayList<Object>();

	/**
	 * A change in a sub-adapter refreshes the whole list.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * Set by locate: the piece showing a position, the row inside it and the first view type of
	 * that piece.
	 */
	private Object piece;
	private int row;
	private int typeOffset;

	public void addView(View view) {
		pieces.add(view);
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		// Without this registration a change in the sub-adapter would never reach the ListView
		// showing the merged list.
		adapter.registerDataSetObserver(observer);
	}

	private static int rows(Object piece) {
		// An added view always counts as exactly one row; an adapter counts as its current
		// getCount, so an empty adapter takes no positions at all.
		return piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
	}

	private void locate(int position) {
		typeOffset = 0;
		// Example with pieces [view, adapter A of 3 rows and 2 types, adapter B]: position 4 skips
		// the view (4-1=3), then A (3-3=0, typeOffset 2), and lands on row 0 of B with typeOffset
		// 2.
		for (Object p : pieces) {
			if (position < rows(p)) {
				piece = p;
				row = position;
				return;
			}
			position -= rows(p);
			if (p instanceof ListAdapter) {
				// Only adapters add types; views use IGNORE_ITEM_VIEW_TYPE, so they take no type
				// slot.
				typeOffset += ((ListAdapter) p).getViewTypeCount();
			}
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object p : pieces) {
			count += rows(p);
		}
		return count;
	}

	/**
	 * The sub-adapter's item, or the view itself for an added view.
	 */
	@Override
	public Object getItem(int position) {
		locate(position);
		return piece instanceof View ? piece : ((ListAdapter) piece).getItem(row);
	}

	@Override
	public long getItemId(int position) {
		// The merged position is the id, so a row's id changes when rows are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		locate(position);
		return piece instanceof View ? (View) piece : ((ListAdapter) piece).getView(row, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (Object p : pieces) {
			if (p instanceof ListAdapter) {
				count += ((ListAdapter) p).getViewTypeCount();
			}
		}
		// Android requires at least one view type, so a list made only of views still reports 1.
		return Math.max(count, 1);
	}

	/**
	 * Added views are never recycled; adapter rows keep their own types, shifted past the types of
	 * the adapters before them.
	 */
	@Override
	public int getItemViewType(int position) {
		locate(position);
		if (piece instanceof View) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		int type = ((ListAdapter) piece).getItemViewType(row);
		// Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted, so the ListView
		// still skips recycling those rows.
		return type < 0 ? type : typeOffset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because added views are never enabled, which makes the ListView ask isEnabled for
		// each row.
		return false;
	}

	/**
	 * Added views are headers and cannot be selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		locate(position);
		return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(row);
	}

}

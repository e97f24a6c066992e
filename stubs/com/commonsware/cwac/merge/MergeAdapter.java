// Stand-in for cwac-merge's MergeAdapter: lists views (not enabled, no item) and adapters one after another.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class MergeAdapter extends BaseAdapter {
	/** Each piece is a View or a ListAdapter. */
	private final ArrayList<Object> pieces = new ArrayList<Object>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addView(View view) {
		pieces.add(view);
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	private static int size(Object piece) {
		return piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
	}

	/** Index of the piece that holds position. */
	private int pieceAt(int position) {
		for (int i = 0; i < pieces.size(); i++) {
			position -= size(pieces.get(i));
			if (position < 0)
				return i;
		}
		throw new IndexOutOfBoundsException("position " + position + " past the end");
	}

	/** Position of the first item of piece i. */
	private int start(int i) {
		int start = 0;
		for (int j = 0; j < i; j++)
			start += size(pieces.get(j));
		return start;
	}

	@Override
	public int getCount() {
		return start(pieces.size());
	}

	/** Null for an added view. */
	@Override
	public Object getItem(int position) {
		int i = pieceAt(position);
		Object piece = pieces.get(i);
		// Null for an added view, where the library's MergeAdapter wraps added views in an adapter
		// whose getItem returns the view itself.
		return piece instanceof View ? null : ((ListAdapter) piece).getItem(position - start(i));
	}

	@Override
	public long getItemId(int position) {
		// Always the overall position, where the library's MergeAdapter asks the piece that holds
		// the position for its own item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int i = pieceAt(position);
		Object piece = pieces.get(i);
		if (piece instanceof View)
			return (View) piece;
		return ((ListAdapter) piece).getView(position - start(i), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (Object piece : pieces)
			if (piece instanceof ListAdapter)
				count += ((ListAdapter) piece).getViewTypeCount();
		return Math.max(count, 1);
	}

	/** Added views are not recycled; each adapter's types follow those of the adapters before it. */
	@Override
	public int getItemViewType(int position) {
		int i = pieceAt(position);
		Object piece = pieces.get(i);
		if (piece instanceof View)
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		int type = ((ListAdapter) piece).getItemViewType(position - start(i));
		if (type == AdapterView.ITEM_VIEW_TYPE_IGNORE)
			return type;
		for (int j = 0; j < i; j++)
			if (pieces.get(j) instanceof ListAdapter)
				type += ((ListAdapter) pieces.get(j)).getViewTypeCount();
		return type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int i = pieceAt(position);
		Object piece = pieces.get(i);
		return !(piece instanceof View) && ((ListAdapter) piece).isEnabled(position - start(i));
	}
}

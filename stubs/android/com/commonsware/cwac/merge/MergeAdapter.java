package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for cwac's MergeAdapter, which Maven Central does not serve: the views and adapters
 * added show as one list, in the order added. An added view is a row of its own that cannot be
 * clicked.
 */
public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void addView(final View view) {
		pieces.add(new BaseAdapter() {
			public int getCount() {
				return 1;
			}

			public Object getItem(int position) {
				return view;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return view;
			}

			@Override
			public int getItemViewType(int position) {
				return IGNORE_ITEM_VIEW_TYPE;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		});
	}

	/**
	 * The piece holding the given row; position[0] becomes the row's position within that piece.
	 */
	private ListAdapter pieceAt(int[] position) {
		for (ListAdapter piece : pieces) {
			if (position[0] < piece.getCount()) {
				return piece;
			}
			position[0] -= piece.getCount();
		}
		// An unknown row throws here, while cwac's MergeAdapter gives null from getItem and
		// getView, and false from isEnabled.
		throw new IndexOutOfBoundsException("No row " + position[0]);
	}

	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	public Object getItem(int position) {
		int[] local = { position };
		return pieceAt(local).getItem(local[0]);
	}

	public long getItemId(int position) {
		// The merged position, not the piece's own id as in cwac's MergeAdapter.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = { position };
		return pieceAt(local).getView(local[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	/**
	 * Each piece's view types are shifted past those of the pieces before it, so rows are only
	 * recycled within the piece they came from.
	 */
	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter piece : pieces) {
			if (position < piece.getCount()) {
				int type = piece.getItemViewType(position);
				return type < 0 ? type : offset + type;
			}
			position -= piece.getCount();
			offset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = { position };
		return pieceAt(local).isEnabled(local[0]);
	}
}

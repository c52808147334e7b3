/*
 * Stand-in for the CWAC EndlessAdapter library: wraps a ListAdapter and adds one last, disabled
 * row showing the subclass's pending view. When that row is shown, cacheInBackground() runs off
 * the UI thread; then, on the UI thread, appendCachedData() adds what it fetched and the list is
 * refreshed. Once cacheInBackground() returns false (or throws) the pending row goes away.
 */
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

	private final ListAdapter mWrapped;
	private View mPendingView;
	private boolean mKeepOnAppending = true;
	private boolean mLoading;

	public EndlessAdapter(ListAdapter wrapped) {
		mWrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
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

	/** The row shown while more data is being fetched. */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Fetches more data; runs off the UI thread.
	 *
	 * @return true when there may be still more to fetch
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Adds what cacheInBackground() fetched to the wrapped adapter; runs on the UI thread. */
	protected abstract void appendCachedData();

	protected ListAdapter getWrappedAdapter() {
		return mWrapped;
	}

	@Override
	public int getCount() {
		return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
	}

	private boolean isPendingRow(int position) {
		return mKeepOnAppending && position == mWrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPendingRow(position) ? null : mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPendingRow(position) ? -1 : mWrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mWrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isPendingRow(position) ? mWrapped.getViewTypeCount() : mWrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPendingRow(position) && mWrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPendingRow(position)) {
			return mWrapped.getView(position, convertView, parent);
		}
		if (mPendingView == null) {
			mPendingView = getPendingView(parent);
		}
		if (!mLoading) {
			mLoading = true;
			new AppendTask().execute();
		}
		return mPendingView;
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				Log.w("EndlessAdapter", "cacheInBackground failed", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean more) {
			mKeepOnAppending = more;
			appendCachedData();
			mLoading = false;
			notifyDataSetChanged();
		}
	}
}

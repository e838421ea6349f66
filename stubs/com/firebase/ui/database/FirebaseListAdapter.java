/*
 * Stand-in for FirebaseUI's FirebaseListAdapter (com.firebase.ui.database, pre-3.0 API, not served here): a list
 * adapter that follows a database Query (see the com.google.firebase.database stand-ins) and shows each child,
 * read into the model class, through populateView.
 */
package com.firebase.ui.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the query's child snapshots in a list ordered by the previous-child key each event brings,
 * and fills each row by inflating the layout and calling populateView with the child read into the
 * model class.
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter {

	protected final Activity mActivity;
	protected final Class<T> mModelClass;
	protected final int mLayout;
	private final Query mQuery;
	private final List<DataSnapshot> mSnapshots = new ArrayList<DataSnapshot>();

	private final ChildEventListener mListener = new ChildEventListener() {
		@Override
		public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
			mSnapshots.add(indexAfter(previousChildName), snapshot);
			notifyDataSetChanged();
		}

		@Override
		public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
			int index = indexOf(snapshot.getKey());
			if (index >= 0) {
				mSnapshots.set(index, snapshot);
				notifyDataSetChanged();
			}
		}

		@Override
		public void onChildRemoved(DataSnapshot snapshot) {
			int index = indexOf(snapshot.getKey());
			if (index >= 0) {
				mSnapshots.remove(index);
				notifyDataSetChanged();
			}
		}
	};

	public FirebaseListAdapter(Activity activity, Class<T> modelClass, int modelLayout, Query ref) {
		mActivity = activity;
		mModelClass = modelClass;
		mLayout = modelLayout;
		mQuery = ref;
		mQuery.addChildEventListener(mListener);
	}

	/** Stops following the query. */
	public void cleanup() {
		mQuery.removeEventListener(mListener);
	}

	private int indexOf(String key) {
		for (int i = 0; i < mSnapshots.size(); i++) {
			if (mSnapshots.get(i).getKey().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	private int indexAfter(String previousChildName) {
		return previousChildName == null ? 0 : indexOf(previousChildName) + 1;
	}

	@Override
	public int getCount() {
		return mSnapshots.size();
	}

	@Override
	public T getItem(int position) {
		return mSnapshots.get(position).getValue(mModelClass);
	}

	@Override
	public long getItemId(int position) {
		return mSnapshots.get(position).getKey().hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = mActivity.getLayoutInflater().inflate(mLayout, viewGroup, false);
		}
		populateView(view, getItem(position), position);
		return view;
	}

	protected abstract void populateView(View v, T model, int position);
}

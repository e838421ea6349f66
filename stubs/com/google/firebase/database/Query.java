/*
 * Stand-in for Firebase's Query (com.google.firebase.database, not served here): the children of one path of the
 * in-memory database (see FirebaseDatabase), in key order, optionally only the last few.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists a path's children in key order, optionally only the last few.
 */
public class Query {

	final FirebaseDatabase database;
	final List<String> path;
	final int limitLast;

	Query(FirebaseDatabase database, List<String> path, int limitLast) {
		this.database = database;
		this.path = Collections.unmodifiableList(new ArrayList<String>(path));
		this.limitLast = limitLast;
	}

	public Query limitToLast(int limit) {
		if (limit <= 0) {
			throw new IllegalArgumentException("Limit must be a positive integer!");
		}
		// A second call here replaces the earlier limit, whereas Firebase throws
		// IllegalArgumentException when a limit is already set.
		return new Query(database, path, limit);
	}

	/** Tells the listener of each child in the window now (on the main thread) and of every change after. */
	public ChildEventListener addChildEventListener(ChildEventListener listener) {
		database.add(new FirebaseDatabase.Registration(this, listener));
		return listener;
	}

	/** Stops telling the listener of changes. */
	public void removeEventListener(ChildEventListener listener) {
		database.remove(listener);
	}

	/** The children this query shows now. */
	List<DataSnapshot> window() {
		List<DataSnapshot> children = new ArrayList<DataSnapshot>();
		Object data = database.read(database.node(path, false));
		if (data instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
				children.add(new DataSnapshot(String.valueOf(entry.getKey()), entry.getValue()));
			}
		}
		if (limitLast > 0 && children.size() > limitLast) {
			children = new ArrayList<DataSnapshot>(children.subList(children.size() - limitLast, children.size()));
		}
		return children;
	}
}

/*
 * Stand-in for Firebase's realtime database (com.google.firebase.database, not served here): one in-memory tree
 * for the process. References name paths in it; values written there reach the listeners of the queries on their
 * parent paths, on the main thread, as the real database delivers its events.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds one in-memory tree for the process, applies writes from references and replays child
 * events to queries on the main thread.
 */
public class FirebaseDatabase {

	private static FirebaseDatabase instance;

	/** Children by key (keys sort as the database orders them), or a plain value at a leaf. */
	static class Node {
		/**
		 * TreeMap orders keys by plain string order, so "10" comes before "9", unlike Firebase,
		 * which puts integer-like keys first in numeric order.
		 */
		final TreeMap<String, Node> children = new TreeMap<String, Node>();
		Object value;
	}

	/** A listener on the children of one path, within its query's window. */
	static class Registration {
		final Query query;
		final ChildEventListener listener;
		List<String> shown = new ArrayList<String>();

		Registration(Query query, ChildEventListener listener) {
			this.query = query;
			this.listener = listener;
		}
	}

	private final Node root = new Node();
	private final List<Registration> registrations = new ArrayList<Registration>();
	private final Handler main = new Handler(Looper.getMainLooper());

	private FirebaseDatabase() {
	}

	public static synchronized FirebaseDatabase getInstance() {
		if (instance == null) {
			instance = new FirebaseDatabase();
		}
		return instance;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference(this, Collections.<String>emptyList());
	}

	/** The path part of the URL names the place in the tree. */
	public DatabaseReference getReferenceFromUrl(String url) {
		// Only the URL's path is used and its host is ignored, whereas Firebase rejects a URL that
		// names a different database.
		String path = URI.create(url).getPath();
		DatabaseReference reference = getReference();
		return path == null || path.replace("/", "").isEmpty() ? reference : reference.child(path);
	}

	synchronized Node node(List<String> path, boolean create) {
		Node node = root;
		for (String key : path) {
			Node next = node.children.get(key);
			if (next == null) {
				if (!create) {
					return null;
				}
				next = new Node();
				node.children.put(key, next);
			}
			node = next;
		}
		return node;
	}

	/** Writes a plain value (a map makes children; null empties the node) and tells the listeners what changed. */
	void write(List<String> path, Object plain) {
		synchronized (this) {
			store(node(path, true), plain);
		}
		dispatch(path);
	}

	private void store(Node node, Object plain) {
		node.children.clear();
		node.value = null;
		if (plain instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
				Node child = new Node();
				node.children.put(String.valueOf(entry.getKey()), child);
				store(child, entry.getValue());
			}
		} else {
			node.value = plain;
		}
	}

	/** Plain data of a node: its value, or a map of its children. */
	synchronized Object read(Node node) {
		if (node == null) {
			return null;
		}
		if (node.children.isEmpty()) {
			return node.value;
		}
		Map<String, Object> map = new TreeMap<String, Object>();
		for (Map.Entry<String, Node> child : node.children.entrySet()) {
			map.put(child.getKey(), read(child.getValue()));
		}
		return map;
	}

	void add(final Registration registration) {
		synchronized (this) {
			registrations.add(registration);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				update(registration, null);
			}
		});
	}

	synchronized void remove(ChildEventListener listener) {
		for (int i = registrations.size() - 1; i >= 0; i--) {
			if (registrations.get(i).listener == listener) {
				registrations.remove(i);
			}
		}
	}

	private void dispatch(final List<String> changed) {
		final List<Registration> affected = new ArrayList<Registration>();
		synchronized (this) {
			for (Registration registration : registrations) {
				List<String> path = registration.query.path;
				// Only writes strictly below a query's path notify it, so a write at that path or
				// above it sends no events here, unlike Firebase.
				if (changed.size() > path.size() && changed.subList(0, path.size()).equals(path)) {
					affected.add(registration);
				}
			}
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				for (Registration registration : affected) {
					update(registration, changed.get(registration.query.path.size()));
				}
			}
		});
	}

	/** Brings one listener up to date with its window: removals first, then changes and additions in order. */
	private void update(Registration registration, String changedKey) {
		List<DataSnapshot> window = registration.query.window();
		List<String> keys = new ArrayList<String>();
		for (DataSnapshot snapshot : window) {
			keys.add(snapshot.getKey());
		}
		for (String key : registration.shown) {
			if (!keys.contains(key)) {
				registration.listener.onChildRemoved(new DataSnapshot(key, null));
			}
		}
		String previous = null;
		for (DataSnapshot snapshot : window) {
			if (!registration.shown.contains(snapshot.getKey())) {
				registration.listener.onChildAdded(snapshot, previous);
			} else if (snapshot.getKey().equals(changedKey)) {
				registration.listener.onChildChanged(snapshot, previous);
			}
			previous = snapshot.getKey();
		}
		registration.shown = keys;
	}
}

/*
 * Stand-in for Firebase's ChildEventListener (com.google.firebase.database, not served here): told, on the main
 * thread, of the children that enter, change in or leave a query's window.
 */
package com.google.firebase.database;

/**
 * Unlike Firebase's interface, this stub has no onChildMoved or onCancelled.
 */
public interface ChildEventListener {

	void onChildAdded(DataSnapshot snapshot, String previousChildName);

	void onChildChanged(DataSnapshot snapshot, String previousChildName);

	void onChildRemoved(DataSnapshot snapshot);
}

/*
 * Stand-in for Firebase's DatabaseException (com.google.firebase.database, not served here): a value could not be
 * stored in or read from the in-memory database.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

	public DatabaseException(String message) {
		super(message);
	}
}

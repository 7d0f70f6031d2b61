/*
 * Stand-in for Dropbox's Android SDK v1 (not served): the error that the local cloud folder
 * replacement throws when a path is missing or already taken.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}
}

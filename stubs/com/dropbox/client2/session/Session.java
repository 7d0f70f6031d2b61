/*
 * Stand-in for Dropbox's Android SDK v1 (not served): the session type and its access types.
 */
package com.dropbox.client2.session;

public interface Session {

	enum AccessType { DROPBOX, APP_FOLDER }
}

/*
 * Stand-in for Dropbox's Android SDK v1 (not served): the app's key and secret. The local cloud
 * folder needs no app key, so nothing reads them.
 */
package com.dropbox.client2.session;

public class AppKeyPair {

	public AppKeyPair(String key, String secret) {
	}
}

/*
 * Stand-in for Dropbox's Android SDK v1 (not served). Sign-in is a plain stand-in: no web
 * sign-in ever runs, so authenticationSuccessful is false and the session is linked exactly
 * when it holds an access token pair.
 */
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
	private AccessTokenPair accessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public boolean isLinked() {
		return accessTokenPair != null && accessTokenPair.key != null && accessTokenPair.secret != null;
	}

	public boolean authenticationSuccessful() {
		return false;
	}

	public void finishAuthentication() {
		throw new IllegalStateException("no sign-in has run");
	}
}

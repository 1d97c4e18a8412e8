package com.tencent.open;

/** Stand-in for the QQ Connect SDK's NetworkUnavailableException (no network for a request). */
public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}

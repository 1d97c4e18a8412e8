package com.tencent.open;

/** Stand-in for the QQ Connect SDK's HttpStatusException (a request answered with an HTTP error). */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}

package com.palm.oasis.activerecord;

/**
 * Stand-in for the host ORM's exception.
 */
public class ActiveRecordException extends Exception {
	private static final long serialVersionUID = 1L;

	public ActiveRecordException(String message) {
		super(message);
	}

	public ActiveRecordException(Throwable cause) {
		super(cause);
	}
}

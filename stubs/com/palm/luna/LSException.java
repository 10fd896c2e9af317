package com.palm.luna;

/**
 * Stand-in for the host's message-bus exception.
 */
public class LSException extends Exception {
	private static final long serialVersionUID = 1L;
}

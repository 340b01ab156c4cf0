/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.telbevex.cloudz.api.exception;

public class ForbiddenException extends Exception {
	private static final long serialVersionUID = -5499202046983900196L;

	public ForbiddenException() {
	}

}

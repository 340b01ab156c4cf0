/*
 * Checked exception holding no message or cause; callers distinguish it by type.
 */
package com.telbevex.cloudz.api.exception;

public class ServerException extends Exception {
	private static final long serialVersionUID = 6940803804756578245L;
	
	public ServerException() {
	}

}

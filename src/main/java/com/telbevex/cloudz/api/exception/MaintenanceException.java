/*
 * Checked exception without message or cause, identified by its type alone.
 */
package com.telbevex.cloudz.api.exception;

public class MaintenanceException extends Exception {
	private static final long serialVersionUID = -6737211814810118773L;
	
	public MaintenanceException() {
	}

}

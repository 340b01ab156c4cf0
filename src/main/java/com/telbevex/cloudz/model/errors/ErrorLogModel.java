package com.telbevex.cloudz.model.errors;

/**
 * Type of ErrorInputModel.input. No code reads its content; ErrorManager builds the log itself
 * as JSON.
 */
public class ErrorLogModel {
}

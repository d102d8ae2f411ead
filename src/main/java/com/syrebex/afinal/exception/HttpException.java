/*
 * Exception subclass of AfinalException that adds only a fixed serialVersionUID.
 */
package com.syrebex.afinal.exception;

public class HttpException extends AfinalException {
	private static final long serialVersionUID = 1L;
}

/*
 * Unchecked exception that carries a configuration error message, with an optional underlying
 * cause.
 */
package net.lordevio.livetranslator.config;

public class RuntimeConfigException extends RuntimeException {
	public RuntimeConfigException(String message) {
		super(message);
	}

	public RuntimeConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}

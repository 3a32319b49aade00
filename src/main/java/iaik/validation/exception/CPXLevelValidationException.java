package iaik.validation.exception;

/**
 * Signals that a level or property validation could not be carried out.
 */
public class CPXLevelValidationException extends Exception {

	/**
	 * Creates a new exception with the given message.
	 * 
	 * @param message
	 *            The message.
	 */
	public CPXLevelValidationException(String message) {
		super(message);
	}

	/**
	 * Creates a new exception with the given cause and message.
	 * 
	 * @param cause
	 *            The cause.
	 * @param message
	 *            The message.
	 */
	public CPXLevelValidationException(Throwable cause, String message) {
		super(message, cause);
	}
}

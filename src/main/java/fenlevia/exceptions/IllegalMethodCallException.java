package fenlevia.exceptions;

/**
 * Exception will be thrown to indicate that a method was called that is not actually designed to be used.
 */
public class IllegalMethodCallException extends UnsupportedOperationException{

	/**
	 * A subclass of UnsupportedOperationException, so it is unchecked and callers need not declare
	 * it.
	 */
	private static final long serialVersionUID = 3759677182437920774L;

	/**
	 * Instantiates exception with given message
	 * 
	 * @param msg the message to accompany exception .
	 */
	public IllegalMethodCallException(String msg) {
		super(msg);
	}
	
}

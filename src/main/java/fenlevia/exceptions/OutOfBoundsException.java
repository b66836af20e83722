package fenlevia.exceptions;

/**
 * Exception will be thrown to indicate that something happend in the GUI that would have shifted element out bounds.
 */
public class OutOfBoundsException extends IllegalArgumentException {

	/**
	 * A subclass of IllegalArgumentException, so it is unchecked and caught by handlers for
	 * IllegalArgumentException.
	 */
	private static final long serialVersionUID = -8975649463941040460L;

	/**
	 * Instantiates exception with given message
	 * 
	 * @param msg the message to accompany exception .
	 */
	public OutOfBoundsException(String msg) {
		super(msg);
	}

}

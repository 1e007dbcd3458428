/*
 * Unchecked exception for a cancel; toString gives fixed text, while getMessage keeps the message.
 */
package solvedex.domod;

public class UserCancelledException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public UserCancelledException(String msg)  { 
		super(msg); 
	}
	public @Override String toString() {
		return "User Cancelled";
	}
}

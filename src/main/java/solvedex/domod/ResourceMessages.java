/*
 * Declares lookups of message text by key, by numeric error ID, or by key with arguments.
 */
package solvedex.domod;

public interface ResourceMessages {
	public String getResourceMessage(String messageKey);

	public String getErrorMessage(int errorID);

	public String getResourceMessageWithParams(String messageKey,
			Object... args);
}

/*
 * Reasons why an entered value, mostly an email address, fails a check. toString gives the message
 * text rather than the constant name.
 */
package solvedex.domod;

public enum DataValidationMsgEnum {
	empty("No value was entered"),
	noat("An email address needs an '@' after the name"),
	nodomain("An email address needs a domain such as example.com after the '@'"),
	invalidchars("An email address cannot hold spaces or repeated '@' or '.'");

	private final String message;

	DataValidationMsgEnum(String m) {
		message = m;
	}

	@Override
	public String toString() {
		return message;
	}
}

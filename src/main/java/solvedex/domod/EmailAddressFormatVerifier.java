package solvedex.domod;

/**
 * Checks the form of an email address and says what is wrong with it.
 */
public class EmailAddressFormatVerifier {

	/**
	 * @return null when the address looks valid
	 */
	public DataValidationMsgEnum validate(String email) {
		if (email == null || email.trim().isEmpty()) return DataValidationMsgEnum.empty;
		int at = email.indexOf('@');
		if (at < 1) return DataValidationMsgEnum.noat;
		if (email.contains(" ") || email.contains("@@") || email.contains("..")) return DataValidationMsgEnum.invalidchars;
		int dot = email.indexOf('.', at + 1);
		if (dot < at + 2 || dot == email.length() - 1) return DataValidationMsgEnum.nodomain;
		return null;
	}

	public boolean isValid(String email) {
		return validate(email) == null;
	}
}

/*
 * Checks an email address loosely with a few string searches rather than a full grammar. Null and
 * empty strings pass only when allowBlank is set.
 */
package solvedex.domod;

import java.util.function.Predicate;

public class EmailValidator implements Predicate<String> {

    private boolean allowBlank = false;

    public EmailValidator() {
        this(false);
    }

    public EmailValidator(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    @Override
    public boolean test(String email) {
        if (email == null)
            return allowBlank;
        if (email.length() == 0)
            return allowBlank;
        int posat = email.indexOf('@');
        // An '@' must exist and must not be the first character.
        if (posat < 1) {
            return false;
        }
        int posDoubleAt = email.indexOf("@@");
        if (posDoubleAt != -1) {
            return false;
        }
        int posSpace = email.indexOf(' ');
        if (posSpace != -1) {
            return false;
        }
        int posDot = email.indexOf('.', posat + 1);
        if (posDot == -1) {
            return false;
        }
        // Two dots in a row anywhere, in the local part or the domain, reject the address.
        int posDoubleDot = email.indexOf("..");
        if (posDoubleDot != -1) {
            return false;
        }
        return true;
    }

}

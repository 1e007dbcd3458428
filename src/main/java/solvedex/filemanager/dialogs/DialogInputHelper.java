package solvedex.filemanager.dialogs;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.function.UnaryOperator;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public class DialogInputHelper {

    /**
     * add code to a TextField so that any attempt to enter a non-numeric character will simply cause it to be ignored.
     *
     * @param textField  the control to affect
     * @param fmt        -
     */
    public static void setNumeric(TextField textField, String fmt) {
        // Tags the field with the "vkType" property set to "numeric".
        textField.getProperties().put("vkType", "numeric");
        TextFormatter<?> tfm;
        tfm = new TextFormatter<>(new NumericTextConverter(fmt));
        textField.setTextFormatter(tfm);
    }

    /**
     * add code to a TextField so that any attempt to enter a non-numeric character will simply cause it to be ignored.
     *
     * @param textField the control to affect
     */
    public static void setNumericInteger(TextField textField) {
        // The pattern "0" parses integer digits only, so a decimal point makes the parse stop
        // early and the edit is rejected.
        setNumeric(textField, "0");
    }

    static class NumericTextConverter implements UnaryOperator<TextFormatter.Change> {

        final DecimalFormat format;

        NumericTextConverter(String fmt) {
            format = new DecimalFormat(fmt);
        }

        /**
         * Filter rule: an edit is kept only if the whole new text parses, so a partial parse such
         * as "12a" is dropped; returning null rejects the edit.
         */
        @Override
        public TextFormatter.Change apply(TextFormatter.Change c) {

            try {
                // Empty text is always allowed, so the user can clear the field; the field may
                // therefore hold no number.
                if (c.getControlNewText().isEmpty()) {
                    return c;
                }
            } catch (IllegalArgumentException ex) {
                return c;
            }

            // Changes that only move the caret or selection pass through without parsing.
            if (!c.isContentChange()) {
                return c;
            }

            ParsePosition parsePosition = new ParsePosition(0);
            Number object = format.parse(c.getControlNewText(), parsePosition);

            if (object != null
                    && parsePosition.getIndex() >= c.getControlNewText().length()) {
                return c;
            } else {
                return null;
            }
        }
    }
}

/*
 * Reads a double from a JavaFX text control, falling back to a fixed default when the text is
 * blank or does not parse.
 */
package solvedex.filemanager;

import solvedex.gcfreader.Nullifier;

import java.util.function.ToDoubleFunction;

import javafx.scene.control.TextInputControl;

public class GetDoubleFromTextField implements ToDoubleFunction<TextInputControl> {

    private final double defaultValue;

    GetDoubleFromTextField(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public double applyAsDouble(TextInputControl txt) {
        // Commas become spaces before trimming, so "12," yields 12, while "1,5" becomes "1 5",
        // fails to parse and returns the default.
        String trimmed = Nullifier.nullify(trimmedNumber(txt));
        if (trimmed == null) {
            return defaultValue;
        }
        if (trimmed != null) {
            // Any parse exception is swallowed and ends in the default, so callers never see a
            // NumberFormatException.
            try {
                return Double.parseDouble(trimmed);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static String trimmedNumber(TextInputControl t) {
        return t.getText().replace(',', ' ').trim();
    }

}

/*
 * Builds solid JavaFX backgrounds in dark red, white or light green. Each call returns a new
 * Background with a single fill, square corners and no insets.
 */
package solvedex.filemanager;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;

public class BackgroundHelper {

	public static Background getRed() {
		return new Background(new BackgroundFill(Color.DARKRED, null, Insets.EMPTY));
	}

	public static Background getWhite() {
		return new Background(new BackgroundFill(Color.WHITE, null, Insets.EMPTY));
	}

	public static Background getGreen() {
		return new Background(new BackgroundFill(Color.LIGHTGREEN, null, Insets.EMPTY));
	}

}

/*
 * Bridges JavaFX images and files: the store methods convert an FX image to an AWT RenderedImage
 * with SwingFXUtils and hand it to ImageIO under the format name taken from ImageFileEnum, while
 * loadImage shows a file in an ImageView and can bind its height to the parent pane.
 */
package solvedex.filemanager;

import solvedex.domod.ImageFileEnum;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import javax.imageio.ImageIO;

public class ImageFileHelperJavaFX {
	

	public static RenderedImage storePNG(javafx.scene.image.Image image, File png) throws IOException {
		RenderedImage renderedImage = SwingFXUtils.fromFXImage(image, null);
	    boolean didSave = ImageIO.write(renderedImage, ImageFileEnum.png.name(), png);
	    // ImageIO.write returns false when no writer matches the format, so null means nothing was
	    // written, while I/O errors still propagate as exceptions.
	    return didSave ? renderedImage : null;
	}

	public static RenderedImage storeJPEG(javafx.scene.image.Image imageFX, File jpeg) throws IOException {
		RenderedImage renderedImage = SwingFXUtils.fromFXImage(imageFX, null);
		boolean didSave = ImageIO.write(renderedImage, ImageFileEnum.jpeg.name(), jpeg);
	    return didSave ? renderedImage : null;
	}
	
	public static void loadImage(File file, ImageView image, boolean makeAutoResizable) {
		if(file.exists()) {
			image.setImage(new Image(file.toURI().toString()));
		} else {
			image.setImage(null);
		}
		if(makeAutoResizable) 
		{
			Pane parent = (Pane) image.getParent();
			image.setFitWidth(0);
			image.fitHeightProperty().bind(parent.heightProperty());
		}
	}
	
	

}

/*
 * Loads JavaFX images from classpath resources, either by absolute resource path or by file name
 * under the File Manager assets folder, and sets them on an ImageView. getImage and both setters
 * treat a missing resource as no image, returning null or leaving the view unchanged.
 */
package solvedex.filemanager;

import solvedex.gcfreader.GCFReaderResourceFileHelper;

import java.io.IOException;
import java.io.InputStream;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Extension of [GCFReaderResourceFileHelper] from GCFReader.
 * Adds loading of images from the SolveDex File Manager assets.
 */
public class GCFileManagerResourceFileHelper extends GCFReaderResourceFileHelper {

   /**
    * A png of "x.png" resolves to "/solvedex/filemanager/assets/x.png", an absolute classpath
    * path.
    */
   public Image getImageFromAssets(String png) {
      return getImage(
            "/solvedex/filemanager/assets/" + png);
   }

   public Image getImage(String url) {
      InputStream in = getClass().getResourceAsStream(url);
      if (in == null) {
         return null;
      }
      try {
         return new Image(in);
      } finally {
         // A failure to close is swallowed so the decoded image is still returned.
         try {
            in.close();
         } catch (Exception e) {
            // ignore
         }
      }
   }

   public Image loadImage(String url) throws IOException {
      InputStream input = getClass().getResourceAsStream(url);
      try {
         return new Image(input);
      } finally {
         input.close();
      }
   }

   protected void setImage(String png, ImageView target) {
      Image image = getImage(png);
      if (image != null) {
         target.setImage(image);
      }
   }

   protected void setImageFromAssets(String png, ImageView target) {
      Image image = getImageFromAssets(png);
      if (image != null) {
         target.setImage(image);
      }
   }
}

/*
 * Runs a dialog that either grabs a still picture from a camera through ffmpeg or shows an
 * existing image or SVG file. Callers choose the mode first. initForTakePhoto stores the target
 * file and the close callback and shows the take-photo button. initForDisplay locks the camera
 * field, loads the file and hides that button. clickedTakePhoto and clickedCancel use outputJPG
 * and onClose, which only initForTakePhoto sets.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import nortetec.ffmpeg.FFMPEG;
import nortetec.ffmpeg.GrabCamImage;
import nortetec.ffmpeg.OSVariant;

public class TakePhotoController extends GCFileManagerAbstractController {

	@FXML
	public TextField txtCameraID;

	@FXML
	private ImageView imgPhoto;
	
	@FXML
	private Button btnTakePhoto;

	@FXML
	public VBox thisVBOX;

	private File outputJPG;
	private Consumer<Boolean> onClose;

	public boolean hflip = false;
	public boolean vflip = false;


	@FXML
	public void initialize() {
	}

	// Prepares the controller for grabbing a new photo from the camera
	public void initForTakePhoto(String cameraID, File saveToJPG, Consumer<Boolean> onClose) {
		this.txtCameraID.setDisable(false);
		this.txtCameraID.setText(cameraID);
		this.outputJPG = saveToJPG;
		this.onClose = onClose;
		this.btnTakePhoto.setVisible(true);
	}

	// Shows an existing image or SVG file
	public void initForDisplay(File f, LatLongCoordinate ll) throws Exception {
		this.txtCameraID.setDisable(true);
		this.txtCameraID.setText(f.getName());
		// Files whose name ends in "svg" are drawn by a Function<File,Node> class loaded by name
		// through reflection, and its node takes imgPhoto's place in thisVBOX.
		if (f.getName().endsWith("svg")) {
			@SuppressWarnings({ "unchecked" })
			Function<File,Node> nodeBuilder = 
					(Function<File,Node>)
					Class
					.forName("solvedex.filemanager.SVGToNodeFunction")
					.getConstructor()
					.newInstance();

			Node node = nodeBuilder.apply(f);
			thisVBOX.getChildren().remove(imgPhoto);
			thisVBOX.getChildren().add(node);

		}else {
			ImageFileHelperJavaFX.loadImage(f, imgPhoto, false);
		}
		this.btnTakePhoto.setVisible(false);
	}


	@FXML
	private void clickedTakePhoto(ActionEvent evt) {
		try {
			// The old file is deleted first so that the exists check below reflects only this
			// grab, not a file left from before.
			this.outputJPG.delete();

			// Picks the capture backend from the file manager's OS type: dshow on Windows, v4l2
			// otherwise.
			OSVariant osV = super.getGCFileManager().fs.osType == OSType.windows ? OSVariant.dshow : OSVariant.v4l2; 
			FFMPEG fmpeg = new FFMPEG(getGCFileManager().fs.getFFMPEG() );
			GrabCamImage gci = new GrabCamImage();
			gci.init(fmpeg);

			// The hflip and vflip flags are read at click time; the returned command string is
			// only used in the failure message.
			String cmd = gci.exec(osV, this.txtCameraID.getText(), this.outputJPG, true, hflip, vflip );

			if (! this.outputJPG.exists()) {
				super.info("Photo was not taken! " + this.outputJPG.getAbsolutePath());
				super.info(cmd);
				return;
			} 
			super.info("Photo taken " + this.outputJPG.getName());

			
			FileInputStream fis = new FileInputStream(this.outputJPG);
			try {

				Image img = new Image(fis);
				this.imgPhoto.setImage(img);

			}finally {
				fis.close();
			}

		} catch (Exception ex) {
			super.handleError(ex);
		}
	}

	@FXML
	private void clickedCancel(ActionEvent evt) {
		// Cancel deletes any grabbed photo and reports false to the callback.
		this.outputJPG.delete();
		this.onClose.accept(false);
	}


}

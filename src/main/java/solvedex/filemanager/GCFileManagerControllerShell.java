/*
 * Holds one screen's FXML-loaded root node and its controller, along with a help ID and a title.
 * init loads the FXML through the parent manager's resources and fills root and controller, which
 * stay null until it runs.
 */
package solvedex.filemanager;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Contains the root FXML object and the controller for a specific screen.
 * @param <T> type of the controller
 */

public class GCFileManagerControllerShell<T extends GCFileManagerAbstractController> {
	private final GCFileManager gcfm;
	public final String helpID;
	private String screenTitleResourceID;
	private String screenTitle;
	protected Scene scene;
	protected Parent root;
	public T controller;
	
	GCFileManagerControllerShell(GCFileManager parent, String helpID, String titleResourceID) {
		this.gcfm = parent;
		this.helpID = helpID;
		this.screenTitleResourceID = titleResourceID;
	}
	
	public void setTitleResourceID(final String ID) { screenTitleResourceID = ID; }
	protected void setTitle(final String value) { screenTitle =value; }
	public String getScreenTitle() { 
		// A non-null resource ID always wins, so a title passed to setTitle shows only after
		// setTitleResourceID(null).
		if( screenTitleResourceID != null ) {
			return gcfm.resources.getResourceMessage(screenTitleResourceID);
		}
		else return screenTitle;
	}
	
	protected void init(final String FXML) throws IOException {
		final FXMLLoader loader = gcfm.resources.newFXMLLoader(FXML);
        root = loader.load(); 
        controller = loader.getController();
	}
}

/*
 * JavaFX controller for laying out touch buttons over a camera's still image and editing them one
 * at a time. setCamera loads the camera's default image, creates the button store, fills the
 * channel combo boxes from the traffic data header, and calls reloadButtons, which copies the
 * camera's stored buttons into the table and draws them as clickable polygons in the group.
 * Selecting a table row or clicking a polygon loads that button into the form through
 * setButtonForEditing, which also sets selectedTouchButton. Saving writes the form back into that
 * same object, stores it, clears the form and reloads. setCamera must run before any button
 * action, since cameraID, header and touchButtonStore are assigned only there.
 */
package solvedex.filemanager.videoplayer;

import solvedex.domod.ChannelDataFormatter;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.IdDescImpl;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.MouseDoubleClickHandler;
import solvedex.filemanager.UserInteraction;
import solvedex.filemanager.dialogs.DialogInputHelper;
import solvedex.gcfreader.Nullifier;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.InputStream;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

public class TouchCounterButtonEditorController extends GCFileManagerAbstractController {

	@FXML
	private Label lbButtonID;
	
	@FXML
	private TextField txtXCoord;
		
	@FXML
	private TextField txtYCoord;
	
	@FXML
	private TextField txtWidth;
	
	@FXML
	private TextField txtHeight;
	
	@FXML
	private TextField txtColor;
	
	@FXML
	private ComboBox<IdDesc> txtChannelID;
	
	@FXML
	private TextField txtClassCode;
	
	@FXML
	private TextField txtHotKey;
	
	@FXML
	private TextField txtLabel;
	
	@FXML
	private Button btnNewTouchButton;
	
	@FXML
	private Button btnAddAllTouchButtons;
	
	@FXML
	private ComboBox<IdDesc> txtNewTouchButtonChannel;
	
	@FXML
	private ImageView imgView;
	
	@FXML
	private Group group;
	
	@FXML
	private TableView<TouchButtonDef> tbCurrentButtons;

	@FXML
	private TableColumn<TouchButtonDef,Long>   colBtnID;
	@FXML
	private TableColumn<TouchButtonDef,String> colBtnCoordinates;
	@FXML
	private TableColumn<TouchButtonDef,String> colBtnLabel;
	@FXML
	private TableColumn<TouchButtonDef,Integer> colBtnChannelID;
	@FXML
	private TableColumn<TouchButtonDef,Character> colBtnHotkey;
	@FXML
	private TableColumn<TouchButtonDef,Integer> colBtnClasscode;
	@FXML
	private TableColumn<TouchButtonDef,String> colBtnColor;
	
	public TouchCounterLiteController parent;
	
	private String cameraID;
	private TouchButtonDefList buttons;
	private TouchButtonStore touchButtonStore;
	private TouchButtonDef selectedTouchButton;
	/**
	 * Lookup of (stationID, cameraID) to an image; the default reads the camera's default image
	 * from the project database and yields null on any failure.
	 */
	public BiFunction<String,String,Image> findImage = new ImageForCameraFindInDatabase(this);
			
	/**
	 * Stays null until setCamera runs; getHeaderChannel then falls back to building a bare IdDesc.
	 */
	private List<IdDesc> allChannels;
	private RawTrafficDataHeader header;
		
	@FXML
	public void initialize() {  
		// Unmanaged, the group is not positioned or sized by its parent's layout, so polygon
		// coordinates are used exactly as drawn.
		group.setManaged(false);
    	DialogInputHelper.setNumericInteger(txtXCoord);
    	DialogInputHelper.setNumericInteger(txtYCoord);
    	DialogInputHelper.setNumericInteger(txtWidth);
    	DialogInputHelper.setNumericInteger(txtHeight);
    	
    	// PropertyValueFactory finds each named property by reflection on TouchButtonDef; a
    	// misspelled name gives empty cells rather than a compile error.
    	colBtnID.setCellValueFactory( new PropertyValueFactory<TouchButtonDef,Long>("buttonID") );    	
    	colBtnCoordinates.setCellValueFactory( new PropertyValueFactory<TouchButtonDef,String>("xY") );
    	colBtnChannelID.setCellValueFactory( new PropertyValueFactory<TouchButtonDef,Integer>("channelID") );
    	colBtnClasscode.setCellValueFactory( new PropertyValueFactory<TouchButtonDef,Integer>("classCode") );
    	colBtnHotkey.setCellValueFactory( new PropertyValueFactory<TouchButtonDef,Character>("hotkey") );    	
    	colBtnLabel.setCellValueFactory( new PropertyValueFactory<TouchButtonDef,String>("label") );
    	colBtnColor.setCellValueFactory( new PropertyValueFactory<TouchButtonDef,String>("color") );
    	// The row click handler loads the row's button on a single click, including a click on a
    	// row that is already selected, where the selection listener below would not fire.
    	tbCurrentButtons.setRowFactory(tv -> {
            TableRow<TouchButtonDef> row = new TableRow<>();
            row.setOnMouseClicked(new SingleButtonsRowHandler( row,this) );
            return row ;
        });
    	// Clearing the selection reports null here, which blanks the form.
    	tbCurrentButtons.getSelectionModel()
    	.selectedItemProperty()
        .addListener( new ChangedSelectCurrentButtons(this));
	}
	
	/**
	 * Image width plus a 300 px margin, for example 1580 for a 1280-wide image; 1000 when no image
	 * is loaded.
	 */
	public double getScreenWidthPx() {
    	if (imgView.getImage()==null) {
    		return 1000;
    	}
    	return imgView.getImage().getWidth() + 300;
	}
	
	
	/**
	 * Compares the channel number, written as a decimal string, with each option's id so the combo
	 * box gets the same instance it holds in its items; builds a new IdDesc when there is no match
	 * or no list yet.
	 */
	private IdDesc getHeaderChannel(int channelID) {
		if (this.allChannels == null) {
			return createIdDesc(channelID);
		}
		
		String channelIDStr = Integer.toString(channelID);
		for(IdDesc id : this.allChannels) {
			if (channelIDStr.equals(id.getId())) {
				return id;
			}
		}
		
		return createIdDesc(channelID);
	}
	public void setCamera(RawTrafficDataHeader header,String camID) throws Exception  {
		this.cameraID = camID;
		this.header = header;
		// The store must exist before reloadButtons below reads from it.
		this.touchButtonStore = super.getGCFileManager().getCurrentProject().createTouchButtonStore();
		
		// The station ID from the header's S.SI value and the camera ID together select the image;
		// img may be null, which leaves the view empty.
		String stationID = header.S.SI.getValue();
    	Image img = findImage.apply(stationID, camID);
    	
    	imgView.setImage(img);
    	
    	this.reloadButtons();
    	
		boolean isInt = Intersection.isIntersection(header.S); 
		Function<ChannelData,IdDesc> f1 =  new UserInteraction.ChannelToIDDescFunction(isInt);
    	allChannels = super.getGCFileManager().popup.createOptionsForChannels(header, f1);
    	List<IdDesc> allChannelsWithoutButton = super.getGCFileManager().popup.createOptionsForChannels(
    			header,
    			f1
    			);
    	
    	txtChannelID.getItems().setAll(allChannels);    
    	txtNewTouchButtonChannel.getItems().setAll(allChannelsWithoutButton); 
	}
	
	/**
	 * Replaces the button list, the table items and the drawn polygons in one pass, wiring each
	 * polygon's click to handleClickedButton; returns whether the camera has any buttons.
	 */
	private boolean reloadButtons() throws Exception {
    	buttons = touchButtonStore.getTouchButtons(cameraID);
		tbCurrentButtons.getItems().setAll(buttons);
		
		List<TouchCounterLiteController.VideoButtonPolygon> polygons = TouchCounterLiteController.buildPolygons(buttons, group.getChildren());
		for(TouchCounterLiteController.VideoButtonPolygon p: polygons) {
			p.setOnMouseClicked(evt->{
				this.handleClickedButton((MouseEvent) evt);
			});
		}
		
		return buttons.size() > 0;
	}
	
	private void handleClickedButton(MouseEvent evt) {
		// Consuming the click keeps it from bubbling further up the scene graph.
		evt.consume();
		
		Object src = evt.getSource();
		if (!(src instanceof TouchCounterLiteController.VideoButtonPolygon)) {
			return;
		}
		// Clearing first fires the selection listener with null, so the table no longer shows a
		// different row while the clicked polygon's button is loaded.
		tbCurrentButtons.getSelectionModel().clearSelection();
		TouchCounterLiteController.VideoButtonPolygon touchButtonPoly = (TouchCounterLiteController.VideoButtonPolygon) src;
		setButtonForEditing(touchButtonPoly.getTouchButtonDef());
	}
	
	private IdDesc createIdDesc(int channelID) {
		return new IdDescImpl(Integer.valueOf(channelID));
	}
	
	/**
	 * X and Y come from the first vertex of the polygon, truncated to int; a null button blanks
	 * every field and makes save a no-op.
	 */
	private void setButtonForEditing(TouchButtonDef touchButton) {
		if (touchButton!=null) {
			lbButtonID.setText(Long.toString(touchButton.buttonID));
			txtXCoord.setText(Integer.toString((int) touchButton.poly.getXY(0).getX() ));
			txtYCoord.setText(Integer.toString((int) touchButton.poly.getXY(0).getY()));
			txtWidth.setText( Integer.toString( touchButton.getWidth() ));
			txtHeight.setText( Integer.toString(touchButton.getHeight() ));
			txtColor.setText( touchButton.color );
			txtLabel.setText(touchButton.label);
			
			IdDesc value = this.getHeaderChannel(touchButton.channelID);
			txtChannelID.setValue(value);			
			txtClassCode.setText(Integer.toString(touchButton.classcode));
			txtHotKey.setText(Character.toString(touchButton.click_hotkey));
		} else {
			lbButtonID.setText(null);
			txtXCoord.setText(null);
			txtYCoord.setText(null);
			txtWidth.setText(null);
			txtHeight.setText(null);
			txtColor.setText(null);
			txtLabel.setText(null);
					
			txtChannelID.setValue(null);
			txtClassCode.setText(null);
			txtHotKey.setText(null);
		}
		
		this.selectedTouchButton =  touchButton;		
	}
	
	@FXML
	private void btnClickedSaveTouchButton(ActionEvent evt) {
		if (this.selectedTouchButton==null) {			
			return;
		}
		IdDesc newChannelID = txtChannelID.getValue();
		// An empty channel box (null value) or a non-numeric id throws here and the old channel is
		// kept.
		try {
			this.selectedTouchButton.channelID = Integer.parseInt(newChannelID.getId());
		} catch(Exception ex) {
			
		}
		
		String newVC = Nullifier.nullify(txtClassCode.getText());
		// Reset first so a blank or invalid class code gives 0 rather than keeping the old value.
		this.selectedTouchButton.classcode = 0;
		if (newVC!=null) {
			try {
				this.selectedTouchButton.classcode = Integer.parseInt(newVC);
			} catch(Exception ex) {
				
			}
		}
		
		String  newHotkey = Nullifier.nullify(txtHotKey.getText());
		if (newHotkey != null) {
			// Only the first character is kept, so "ab" becomes 'a'; a blank field stores '\0'.
			this.selectedTouchButton.click_hotkey = newHotkey.charAt(0);
		} else { 
			this.selectedTouchButton.click_hotkey = '\0';
		}

		this.selectedTouchButton.color = Nullifier.nullify(txtColor.getText());
		this.selectedTouchButton.label = Nullifier.nullify(txtLabel.getText());
		
		String  newX = Nullifier.nullify(txtXCoord.getText());
		String  newY = Nullifier.nullify(txtYCoord.getText());
		String  newWidth = Nullifier.nullify(txtWidth.getText());
		String  newHeight = Nullifier.nullify(txtHeight.getText());
		// Move runs before resize, so a bad width or height still keeps a valid new position,
		// while a bad X or Y changes neither.
		try {
			this.selectedTouchButton.moveCoordinatesTo(0, Integer.parseInt(newX), Integer.parseInt(newY));
			this.selectedTouchButton.setRectangleDimensions( 
					Integer.parseInt(newWidth),
					Integer.parseInt(newHeight)
					);
		}catch(Exception ex) {
			
		}
		try {
			this.touchButtonStore.storeTouchButton(this.cameraID,  this.selectedTouchButton);
		} catch(Exception ex) {
	
		}
		
		// The edited object is about to be replaced by freshly loaded buttons, so the form is
		// detached from it first.
		this.setButtonForEditing(null);
		try {
			reloadButtons();
		} catch(Exception e) {
			
		}
	}
	
	@FXML
	private void doClickImage(MouseEvent event) {
		txtXCoord.setText( Integer.toString( (int) event.getX()));
		txtYCoord.setText( Integer.toString( (int) event.getY()));
	}
	
	@FXML
	private void btnClickedAddAllMissingTouchButtons(ActionEvent evt) {
		try {
			// Passing the pattern's ID makes addNewTouchButtons run that pattern instead of
			// creating a single button.
			this.addNewTouchButtons(ButtonCreationPattern.all_missing.ID);
			this.reloadButtons();
		} catch(Exception ex) {
			super.handleError(ex, this);
		}
	}	
	
	@FXML
	private void btnClickedNewTouchButton(ActionEvent evt) {
		IdDesc ch;
		// Stays -1 when no channel is chosen (null value) or its id is not numeric, which leads to
		// error message 108.
		int channelID = -1;
		try {
			ch = txtNewTouchButtonChannel.getValue();
			channelID = Integer.parseInt(ch.getId());
		} catch(Exception ex) {
			
		}
		if (channelID < 0) {
			info( super.getMessages().getErrorMessage(108) );
			return;
		}
		
		try {
			TouchButtonDef tb = this.addNewTouchButtons(channelID);
			this.reloadButtons();
			// Null means the chosen id matched a creation pattern, so there is no single new
			// button to open for editing.
			if (tb == null) {
				return;
			}
			this.setButtonForEditing(tb);
			
			// Resetting to a -1 placeholder makes a second press without a new choice take the
			// error path.
			txtNewTouchButtonChannel.setValue( createIdDesc(-1) );
		}catch(Exception ex) {
			super.handleError(ex, this);
		}
	}
	
	/**
	 * Channel ids equal to a pattern ID (999 or 1234) are treated as commands; any other id gets
	 * one new button that is stored at once and returned.
	 */
	private TouchButtonDef addNewTouchButtons(int channelID)  throws Exception {
		for(ButtonCreationPattern p : ButtonCreationPattern.values()) {
			if (channelID == p.ID) {
				p.exec(cameraID, this);
				return null;
			}
		}
		
		TouchButtonDef result = touchButtonStore.newTouchButton(this.cameraID, channelID);
		touchButtonStore.storeTouchButton(this.cameraID,result);
		return result;
	}
	
	
	/**
	 * Only the first click matters here; a double click does nothing.
	 */
	static class SingleButtonsRowHandler extends MouseDoubleClickHandler<TouchButtonDef> {
		private final TouchCounterButtonEditorController parent;
		public SingleButtonsRowHandler(TableRow<TouchButtonDef> row, 
				TouchCounterButtonEditorController parent) {
			super(row);
			this.parent = parent;
		}

		protected void handleFirstClick(TouchButtonDef tb) {
			parent.setButtonForEditing(tb);
		}
		public void handleDoubleClick(MouseEvent event) {
			
		}
	}
	
	static class ChangedSelectCurrentButtons implements ChangeListener<TouchButtonDef> {
		final TouchCounterButtonEditorController parent;
		public ChangedSelectCurrentButtons( TouchCounterButtonEditorController parent) {
			this.parent = parent;
		}
		public void changed( ObservableValue< ? extends TouchButtonDef> observable, TouchButtonDef oldValue, TouchButtonDef newValue) {
			parent.setButtonForEditing(newValue);
		}
	}

	/**
	 * Offers a channel only when the current button list exists and has no button on it, so before
	 * reloadButtons has run no channel qualifies; labels use the from-direction, to-direction and
	 * lane-type format.
	 */
	static class ChannelWithoutAButtonToIDDescFunction extends UserInteraction.ChannelToIDDescFunction {
		private TouchCounterButtonEditorController parent;
		ChannelWithoutAButtonToIDDescFunction(boolean isIntersection, TouchCounterButtonEditorController parent) {
			super(isIntersection);
			this.parent =parent;
		}
		@Override
		protected boolean canUse(ChannelData cd) {
			if (parent.buttons==null) {
				return false;
			}
			if (parent.buttons.hasChannel(cd.getChannelID())) {
				return false;
			}
			return true;
		}
		@Override
		public String getChannelInIntersectionLabel(ChannelData cd) {
			return ChannelDataFormatter.dirfrom_dirto_lanetype.apply(cd);
		}

	}
	
	
	static class ImageForCameraFindInDatabase implements BiFunction<String,String,Image> {
		private final GCFileManagerAbstractController parent;
		ImageForCameraFindInDatabase(GCFileManagerAbstractController  parent) {
			this.parent = parent;
		}
		
		public Image apply(String stationID, String cameraID) {
			try { 
				return get(stationID, cameraID); 
			} catch(Exception ex){	
				return null;
			}
		}
		
		public Image get (String stationID, String cameraID) throws Exception {
			SolveDexProjectVideoFile imageFile = parent.getCurrentProject().getPs()
    			.scenes().getCameraDefaultImage(stationID, cameraID);
    		if (imageFile == null) {
    			return null;
    		}
    		InputStream in = parent.getCurrentProject().getPs().dbfile().getImageFileData(imageFile.getID());
    		// The stream is closed once Image has read it, even when decoding throws.
    		try {
    			return new Image(in);
    		}  finally {
    			in.close();
    		}
		}
	}
		
	/**
	 * Each constant's ID doubles as a reserved channel number that the new-button combo box can
	 * carry to trigger it.
	 */
	enum ButtonCreationPattern {
		/**
		 * Adds one button for each header channel that has none yet, each 50 by 30 px, red, placed
		 * at a random X and Y in [20, 420) px, then reloads so they appear.
		 */
		all_missing(999) { public TouchButtonDefList exec(String cameraID, TouchCounterButtonEditorController parent) throws Exception {
				TouchButtonDefList result = new TouchButtonDefList();
    			
    			ChannelWithoutAButtonToIDDescFunction f = new  ChannelWithoutAButtonToIDDescFunction(
    					Intersection.isIntersection( parent.header.S ),
    					parent
    					);
    			for(ChannelData cd : parent.header.getAllChannels()) {
    				if (!f.canUse(cd)) {
    					continue;
    				}
    		
        			double X = (Math.random() * 400d) +20d;
        			double Y = (Math.random() * 400d) +20d;
        			final int    BTN_WIDTH = 50, BTN_HEIGHT = 30;
        			final String color_entry = "red";
        			
        			String  label = f.getChannelInIntersectionLabel(cd);
        			result.add(
        					parent.touchButtonStore.newTouchButton(cameraID, cd.getChannelID(), X, Y, BTN_WIDTH, BTN_HEIGHT, color_entry, label)
        					);    				
    			}
    			parent.reloadButtons();
    			
    			return result;
			}
		},
		/**
		 * Deletes all of the camera's buttons before building the preset set, so earlier edits are
		 * lost.
		 */
		four_leg_roundabout(1234) { public TouchButtonDefList exec(String cameraID, TouchCounterButtonEditorController parent) throws Exception {
			parent.touchButtonStore.clearTouchButtons(cameraID);
			
			boolean drive_us_or_uk = false;
			TouchButtonDefList buttons = ModeCountByRoundaboutCarTruck.createButtons(
					cameraID,
					drive_us_or_uk,
					parent.touchButtonStore
					);
			parent.reloadButtons();
			return buttons;
		}
		};
			
		public final int ID;
		ButtonCreationPattern(int id) {
			this.ID = id;
		}
		abstract public TouchButtonDefList exec(String cameraID, TouchCounterButtonEditorController parent) throws Exception;
	}
}

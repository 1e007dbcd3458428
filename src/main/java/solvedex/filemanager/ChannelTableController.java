/*
 * Shows a station's channels in an editable JavaFX table and carries the edits back to station
 * data. Each row is a ChannelInTable that copies one ChannelData into observable properties. The
 * cells bind combo boxes or text fields to those properties in both directions, so editing a cell
 * changes the row directly. setChannels loads existing channels as rows marked not new.
 * btnAddChannelsOnClick lets the selected roadway layout code create more rows through
 * RoadwayLayoutContextImpl, which marks them new. assignChannels copies row values onto matching
 * channels of a result station, and didAddChannels and getNewChannels report the added rows.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.domod.ResourceMessages;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * Fills the Channels table on the tab for the station traffic data files
 *
 */
public class ChannelTableController extends GCFileManagerAbstractController {

	// Methods to create combo box options
	public static ObservableList<String> getDirections() {
		// Nine directions in a fixed order: undefined, then clockwise from n. Each call builds a
		// new list, so the two direction columns never share one.
		ChannelDirEnum[] dirs = new ChannelDirEnum[] {
			ChannelDirEnum.undefined,
			ChannelDirEnum.n,
			ChannelDirEnum.ne,
			ChannelDirEnum.e,
			ChannelDirEnum.se,
			ChannelDirEnum.s,
			ChannelDirEnum.sw,
			ChannelDirEnum.w,
			ChannelDirEnum.nw
		};
		String[] lines = new String[dirs.length];
		int i=0;
		// Rows store and show the direction's description, and copyTo turns it back with
		// ChannelDirEnum.fromLabel, so these labels must be accepted by fromLabel.
		for(ChannelDirEnum dir : dirs) lines[i++] = dir.getDescription();
		return FXCollections.observableArrayList(lines);
	}

	/** Very specific channel data record for the table */
	private static class ChannelInTable {

		/**
		 * The wrapped channel is read by getNewChannels and by the edit button to list its labels;
		 * copyTo writes to a caller-supplied ChannelData, not to this one.
		 */
		private final ChannelData channel;
		/**
		 * Label store that setOtherSystemLabel updates at once, while copyTo writes labels only to
		 * the result station it is given.
		 */
		private final RawTrafficDataStation S;
		/**
		 * True for rows created by RoadwayLayoutContextImpl.add, false for rows loaded by
		 * setChannels; didAddChannels and getNewChannels filter on it.
		 */
		public final boolean isNewOrOld;

		/**
		 * These defaults are overwritten in the constructor; the table cells bind to these
		 * property objects themselves.
		 */
		public IntegerProperty id = new SimpleIntegerProperty(0);
		public StringProperty toDirection = new SimpleStringProperty("");
		public IntegerProperty toLane = new SimpleIntegerProperty(0);
		/**
		 * Lane types are held as enum names and lanes as numeric codes, matching the laneTypes and
		 * lanes combo options.
		 */
		public StringProperty toLaneType = new SimpleStringProperty();
		public StringProperty fromDirection = new SimpleStringProperty("");
		public IntegerProperty fromLane = new SimpleIntegerProperty(0);
		public StringProperty fromLaneType = new SimpleStringProperty();
		public StringProperty description = new SimpleStringProperty("");
		public final Button button;

		/**
		 * Dialog service used by OnClickEditChannelButton to prompt the user.
		 */
		private final UserInteraction popup;

		/**
		 * The ID comes from the property set once in the constructor; the id column has no editing
		 * cell factory here.
		 */
		public int getChannelID() { return id.get(); }

		/**
		 * Other-system labels set through the edit button, keyed by system name, kept so copyTo
		 * can replay them onto the result station.
		 */
		private Map<String,String> otherSystemIDs = new HashMap<>();

		/**
		 * Reads every field of the channel into properties, takes the description from the
		 * station's label store rather than from the ChannelData, and wires the button to an edit
		 * handler for this row.
		 */
		public ChannelInTable(boolean isNewOrOld, ChannelData data, RawTrafficDataStation station, UserInteraction popup, LanguageResourceMessages lrm) {
			this.popup = popup;
			this.isNewOrOld = isNewOrOld;
			this.channel = data;
			this.S = station;
			this.id.set(data.getChannelID());
			this.toDirection.set(data.to1.getDir().getDescription());
			this.toLane.set(data.to1.lane.getCode());
			this.toLaneType.set(data.to1.laneType.name());
			this.fromDirection.set(data.from.getDir().getDescription());
			this.fromLane.set(data.from.lane.getCode());
			this.fromLaneType.set(data.from.laneType.name());
			this.description.set(station.SL.getChannelLabel(data.getChannelID(), StationLabelElementField.description));
			this.button = new Button(lrm.getResourceMessage("common.edit"));
			this.button.setOnAction(new OnClickEditChannelButton(this));
		}
		/**
		 * Reverse of the constructor: converts each property back to its enum and overwrites the
		 * fields of data. Values from the combo options convert cleanly; a lane type name not
		 * known to ChannelLaneUsageType makes valueOf throw IllegalArgumentException.
		 */
		public void copyTo(ChannelData data, RawTrafficDataStation resultStation) {
			data.to1.setDir(ChannelDirEnum.fromLabel(toDirection.getValue()));
			data.to1.lane = ChannelLaneData.fromCode(toLane.getValue());
			data.to1.laneType = ChannelLaneUsageType.valueOf(toLaneType.getValue());
			data.from.setDir(ChannelDirEnum.fromLabel(fromDirection.getValue()));
			data.from.lane = ChannelLaneData.fromCode(fromLane.getValue());
			data.from.laneType = ChannelLaneUsageType.valueOf(fromLaneType.getValue());
			// A null result from Nullifier removes the description label instead of storing it.
			String desc = Nullifier.nullify(description.get());
			if ( desc == null ) resultStation.SL.removeChannelLabel(data.getChannelID(), StationLabelElementField.description);
			else resultStation.SL.addChannelLabel(data.getChannelID(), StationLabelElementField.description, desc);
			boolean didAdd = false;
			// Every pending other-system label is written under this channel's ID on the result
			// station.
			for(Map.Entry<String,String> e : otherSystemIDs.entrySet()) {
				didAdd = resultStation.SL.addOtherSystemChannelLabel(e.getKey(), data.getChannelID(), e.getValue());
			}
		}
		/**
		 * A null value removes the label, anything else adds or replaces it. Both the local map,
		 * for a later copyTo, and the row's own station are updated; the label store's result is
		 * returned.
		 */
		public boolean setOtherSystemLabel(String name, String value) {
			if ( value == null ) {
				otherSystemIDs.remove(name);
				return S.SL.removeOtherSystemChannelLabel(this.getChannelID(), name);
			}
			otherSystemIDs.put(name, value);
			return S.SL.addOtherSystemChannelLabel(name, this.getChannelID(), value);
		}
	}

	/**
	 * Backing list of the table. setChannels clears and refills it, RoadwayLayoutContextImpl.add
	 * appends to it, and channelExists scans it to choose free IDs.
	 */
	private ObservableList<ChannelInTable> channels = FXCollections.observableArrayList();

	@FXML private HBox hboxChannels;
	@FXML private ComboBox<RoadwayLayoutManager.RoadwayLayoutCodeEnum> cbNewChannels;
	@FXML private TableView<ChannelInTable> table;
	@FXML private TableColumn<ChannelInTable,Number> id;
	@FXML private TableColumn<ChannelInTable,StringProperty> toDirection;
	@FXML private TableColumn<ChannelInTable,IntegerProperty> toLane;
	@FXML private TableColumn<ChannelInTable,StringProperty> toLaneType;
	@FXML private TableColumn<ChannelInTable,StringProperty> fromDirection;
	@FXML private TableColumn<ChannelInTable,IntegerProperty> fromLane;
	@FXML private TableColumn<ChannelInTable,StringProperty> fromLaneType;
	@FXML private TableColumn<ChannelInTable,StringProperty> comment;
	@FXML private TableColumn<ChannelInTable,Button> othersystemeditor;
	/**
	 * Lane choices: the undefined code, then the codes for lanes 1 to 5; copyTo maps them back
	 * with ChannelLaneData.fromCode.
	 */
	private ObservableList<Number> lanes = FXCollections.observableArrayList(
		ChannelLaneData.undefined.getCode(),
		ChannelLaneData.fromCode(1).getCode(),
		ChannelLaneData.fromCode(2).getCode(),
		ChannelLaneData.fromCode(3).getCode(),
		ChannelLaneData.fromCode(4).getCode(),
		ChannelLaneData.fromCode(5).getCode()
	);

	/**
	 * Enum names, so copyTo can convert them back with ChannelLaneUsageType.valueOf.
	 */
	private ObservableList<String> laneTypes = FXCollections.observableArrayList(
		ChannelLaneUsageType.undefined.name(),
		ChannelLaneUsageType.road.name(),
		ChannelLaneUsageType.bikelane.name(),
		ChannelLaneUsageType.crossing.name(),
		ChannelLaneUsageType.lightrail.name(),
		ChannelLaneUsageType.sidewalk.name()
	);

	/**
	 * Row of the file whose station was last loaded by setChannels.
	 */
	private FilesTableRowWrapper_File file;

	@FXML
	public void initialize() {


		// The table shows the channels list itself, so later clears and additions appear without
		// another setItems.
		table.setItems(channels);

		// The id column shows the IntegerProperty as its value. The other columns wrap the
		// property object in a binding, so each cell's item is the property itself and the cell
		// factories can bind to it in both directions.
		id.setCellValueFactory(cell->cell.getValue().id);
		toDirection.setCellValueFactory(cell->Bindings.createObjectBinding(()->cell.getValue().toDirection));
		toLane.setCellValueFactory(cell->Bindings.createObjectBinding(()->cell.getValue().toLane));
		toLaneType.setCellValueFactory(cell->Bindings.createObjectBinding(()->cell.getValue().toLaneType));
		fromDirection.setCellValueFactory(cell->Bindings.createObjectBinding(()->cell.getValue().fromDirection));
		fromLane.setCellValueFactory(cell->Bindings.createObjectBinding(()->cell.getValue().fromLane));
		fromLaneType.setCellValueFactory(cell->Bindings.createObjectBinding(()->cell.getValue().fromLaneType));

		comment.setCellValueFactory(cell->Bindings.createObjectBinding(()->cell.getValue().description));
		othersystemeditor.setCellValueFactory(cell->Bindings.createObjectBinding(()->cell.getValue().button));

		toDirection.setCellFactory(new CreateTableCell_StringOptions(getDirections()));
		toLane.setCellFactory(new CreateTableCell_IntegerOptions(lanes));
		toLaneType.setCellFactory(new CreateTableCell_StringOptions(laneTypes));
		fromDirection.setCellFactory(new CreateTableCell_StringOptions(getDirections()));
		fromLane.setCellFactory(new CreateTableCell_IntegerOptions(lanes));
		fromLaneType.setCellFactory(new CreateTableCell_StringOptions(laneTypes));
		comment.setCellFactory(new CreateTextField_StringOptions());
		// The combo lists every layout code, labelled through RoadwayLayoutCodeStringConverter.
		// Selecting index 0 gives the add button a value as long as the list is not empty.
		cbNewChannels.setConverter(newRoadwayLayoutCodeEnumStringConverter(this.getMessages()));
		cbNewChannels.setItems(FXCollections.observableArrayList(RoadwayLayoutManager.all()));
		cbNewChannels.getSelectionModel().select(0);
	}

	public static StringConverter<RoadwayLayoutManager.RoadwayLayoutCodeEnum> newRoadwayLayoutCodeEnumStringConverter(ResourceMessages ctx) {
		return new RoadwayLayoutCodeStringConverter(ctx);
	}

	/**
	 * Builds display text for a layout code; fromString always returns null.
	 */
	static class RoadwayLayoutCodeStringConverter extends StringConverter<RoadwayLayoutManager.RoadwayLayoutCodeEnum> {

		private final ResourceMessages resources;

		RoadwayLayoutCodeStringConverter(ResourceMessages messages) { this.resources = messages; }

		@Override
		public RoadwayLayoutManager.RoadwayLayoutCodeEnum fromString(String arg0) { return null; }

		@Override
		public String toString(RoadwayLayoutManager.RoadwayLayoutCodeEnum code) {
			// Any exception while building the label, such as a failed resource lookup for the
			// category, falls back to the code's own toString.
			try {
				return getLabel(code);
			} catch(Exception e) {
				return code.toString();
			}
		}

		/** Creates a label from a road layout code */
		public String getLabel(RoadwayLayoutManager.RoadwayLayoutCodeEnum code) {
			// Joins the optional icon and a space, the optional category text and ": ", then each
			// label ID's text separated by " + ". For example, with no icon, a category and two
			// label IDs whose second lookup throws, the result is "<category text>: <first text> +
			// <second ID>".
			StringBuilder result = new StringBuilder();
			if ( code.icon != null ) {
				result.append(code.icon.toString());
				result.append(' ');
			}
			if ( code.category != null ) {
				result.append(resources.getResourceMessage(code.category.labelID()));
				result.append(": ");
			}
			for(int i=0; i<code.labelIDs.length; i++) {
				if ( i > 0 ) result.append(" + ");
				try {
					result.append(resources.getResourceMessage(code.labelIDs[i]));
				} catch(Exception e) {
					result.append(code.labelIDs[i]);
				}
			}
			return result.toString();
		}

	}

	/**
	 * Replaces all rows with the station's channels, marked not new. It uses FXML-injected fields,
	 * so it must run after the view is loaded; it also makes the channel box visible.
	 */
	public void setChannels(FilesTableRowWrapper_File fileRow, final RawTrafficDataStation S) {
		this.file = fileRow;
		channels.clear();
		for (ChannelData data : S.getAllChannels()) channels.add(new ChannelInTable(false, data, S, this.getGCFileManager().popup, this.getGCFileManager().resources));
		hboxChannels.setVisible(true);
	}

	/**
	 * Rows are matched to the result station's channels by ID. A row whose ID is missing there is
	 * skipped, so new channels must already exist in resultStation for their edits to be copied.
	 */
	public void assignChannels(RawTrafficDataStation resultStation) {
		for (ChannelInTable c : channels) {
			ChannelData resultCh = resultStation.getChannel(c.getChannelID());
			if ( resultCh != null ) c.copyTo(resultCh, resultStation);
		}

	}
	protected boolean didAddChannels() {
		for (ChannelInTable c : channels) {
			if ( c.isNewOrOld ) return true;
		}
		return false;
	}
	/**
	 * The returned ChannelData objects belong to the separate station created by each
	 * RoadwayLayoutContextImpl, not to any loaded station.
	 */
	protected Iterable<ChannelData> getNewChannels() {
		ArrayList<ChannelData> result = new ArrayList<>();
		for (ChannelInTable c : channels) {
			if ( c.isNewOrOld ) result.add(c.channel);
		}
		return result;
	}

	/**
	 * Does nothing without a selection; otherwise the layout code adds its channels through a
	 * fresh context bound to this controller.
	 */
	@FXML private void btnAddChannelsOnClick(ActionEvent evt) {
		RoadwayLayoutManager.RoadwayLayoutCodeEnum code = cbNewChannels.getValue();
		if ( code == null ) return;
		code.addChannels(new RoadwayLayoutContextImpl(this));
	}

	/**
	 * Each context creates its own empty RawTrafficDataStation, which holds the created channels
	 * and serves as the label store of the rows it adds.
	 */
	public static class RoadwayLayoutContextImpl extends RoadwayLayoutManager.RoadwayLayoutContextCreateStationImpl {

		private final ChannelTableController parent;

		private RoadwayLayoutContextImpl(ChannelTableController parentController) {
			super(new RawTrafficDataStation(), parentController.getMessages());
			this.parent = parentController;
		}

		/**
		 * Checks loaded and newly added rows alike, so a new ID never repeats one already in the
		 * table.
		 */
		private boolean channelExists(int id) {
			for(ChannelInTable c : parent.channels) {
				if ( c.getChannelID() == id ) return true;
			}
			return false;
		}

		@Override
		public ChannelData createNextChannel() {
			// Takes the lowest unused ID from 1 to 99; with rows 1, 2 and 4 it returns 3. Only
			// table rows are checked, so each created channel must be passed to add before the
			// next call, or the same ID comes back.
			for(int channelID=1; channelID <= 99; channelID++) {
				if ( !channelExists(channelID) ) return this.station.addChannel(channelID);
			}
			// When all 99 IDs are taken, TooManyChannels is called with that limit, and null is
			// returned if it comes back.
			GCThrowException.TooManyChannels(99);
			return null;
		}

		@Override
		public void add(ChannelData data) {
			// Appends a row marked new, whose labels live in this context's station.
			this.parent.channels.add(new ChannelInTable(true, data, this.station, parent.getGCFileManager().popup, parent.getGCFileManager().resources));
		}
	}

	/** Cell factory creates a string table cell with a combo box in a cell */
	static class CreateTableCell_StringOptions implements Callback<TableColumn<ChannelInTable,StringProperty>, TableCell<ChannelInTable,StringProperty>> {
		/**
		 * One options list is shared by every cell of the column.
		 */
		private final ObservableList<String> options;
		CreateTableCell_StringOptions(ObservableList<String> opts) { this.options = opts; }
		@Override
		public TableCell<ChannelInTable,StringProperty> call(final TableColumn<ChannelInTable,StringProperty> cellColumn) {
			// Each cell owns one combo box. When the table reuses the cell for another row, the
			// listener unbinds the old row's property before binding the new one; without the
			// unbind, the combo would keep writing into the previous row.
			final TableCell<ChannelInTable,StringProperty> cell = new TableCell<ChannelInTable,StringProperty>();
			final ComboBox<String> combo = new ComboBox<String>(options);
			combo.setPrefWidth(cellColumn.getPrefWidth());
			cell.itemProperty().addListener((ChangeListener<StringProperty>)(obs, old, current) -> {
				if ( old != null ) combo.valueProperty().unbindBidirectional(old);
				if ( current != null ) combo.valueProperty().bindBidirectional(current);
			});
			// Empty cells, such as rows past the end of the list, show no combo box.
			cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node)null).otherwise(combo));
			return cell;
		}
	}

	/** Cell factory creates a integer table cell with a combo box in a cell */
	static class CreateTableCell_IntegerOptions implements Callback<TableColumn<ChannelInTable,IntegerProperty>, TableCell<ChannelInTable,IntegerProperty>> {
		private final ObservableList<Number> options;
		CreateTableCell_IntegerOptions(ObservableList<Number> opts) { this.options = opts; }
		@Override
		public TableCell<ChannelInTable,IntegerProperty> call(final TableColumn<ChannelInTable,IntegerProperty> cellColumn) {
			// Same scheme as the string factory, with a Number combo box bound to the row's
			// IntegerProperty.
			final TableCell<ChannelInTable,IntegerProperty> cell = new TableCell<ChannelInTable,IntegerProperty>();
			final ComboBox<Number> combo = new ComboBox<Number>(options);
			combo.setPrefWidth(cellColumn.getPrefWidth());
			cell.itemProperty().addListener((ChangeListener<IntegerProperty>)(obs, old, current) -> {
				if ( old != null ) combo.valueProperty().unbindBidirectional(old);
				if ( current != null ) combo.valueProperty().bindBidirectional(current);
			});
			cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node)null).otherwise(combo));
			return cell;
		}
	}

	/** Cell factory creates a string table cell with a text field in a cell */
	static class CreateTextField_StringOptions implements Callback<TableColumn<ChannelInTable,StringProperty>, TableCell<ChannelInTable,StringProperty>> {
		CreateTextField_StringOptions() { }
		@Override
		public TableCell<ChannelInTable,StringProperty> call(final TableColumn<ChannelInTable,StringProperty> cellColumn) {
			// The text field is moved between row properties the same way as the combo boxes, and
			// is hidden on empty cells.
			final TableCell<ChannelInTable,StringProperty> cell = new TableCell<ChannelInTable,StringProperty>();
			final TextField field = new TextField();
			cell.itemProperty().addListener((ChangeListener<StringProperty>)(obs, old, current) -> {
				if ( old != null ) field.textProperty().unbindBidirectional(old);
				if ( current != null ) field.textProperty().bindBidirectional(current);
			});
			cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node)null).otherwise(field));
			return cell;
		}
	}

	/**
	 * Edit button handler: lets the user choose one of the channel's other-system labels and enter
	 * a new value for it.
	 */
	static class OnClickEditChannelButton implements EventHandler<ActionEvent> {

		private final ChannelInTable parent;
		OnClickEditChannelButton(ChannelInTable p) { this.parent = p; }

		@Override
		public void handle(ActionEvent arg0) {
			// The choices are the system names of the other-system labels on the wrapped channel's
			// label set; with none, nothing is shown.
			List<String> options = new ArrayList<>();
			StationLabels.LabelSetForElement SL = parent.channel.getLabels();
			if ( SL != null ) {
				for (StationLabels.OtherSystemIDLabelTextValue r : SL.getOtherSystemIDs()) options.add(r.getSystemName());
			}
			if ( options.size() == 0 ) return;
			String title = "Choose Label in Channel " + parent.getChannelID();
			final String helpID = null;
			// A null answer from the prompt is treated as a cancel.
			String ID = parent.popup.prompt(title, null, options, null, helpID);
			if ( ID == null ) return;
			// getLabels is non-null here, because a null label set leaves the options empty and
			// returns earlier.
			StationLabels.OtherSystemIDLabelTextValue other = parent.channel.getLabels().getOtherSystemID(ID);
			String newvalue = parent.popup.prompt(title, "New value for\n" + ID, other.getSystemValueID(), true, helpID);
			if ( newvalue == null ) return;
			// A cancelled or unchanged value makes no change; otherwise the label is updated in
			// the row's map and its station.
			if ( newvalue.equals(other.getSystemValueID()) ) return;
			parent.setOtherSystemLabel(ID, newvalue);
		}

	}

}

/*
 * Settings view that lists the system factor store files in a table. Columns bind to the scope,
 * typeID and objectID properties. The rows are loaded from the engine configuration on initialize
 * and again on each setView. Double-clicking a row passes that row's file to the file manager's
 * exec.
 */
package solvedex.filemanager;

import solvedex.domod.FactorFile;
import solvedex.gcfreader.GCFReaderConfiguration;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

/**
 * Settings view listing the system factor store files.
 */
public class FactorStoreSettingsController extends GCFileManagerAbstractController implements SettingsController.SetView {

	@FXML
	TableView<FactorFile> tbFactorStores;
	@FXML
	TableColumn<FactorFile, String> colScope;
	@FXML
	TableColumn<FactorFile, String> colFactorTypeID;
	@FXML
	TableColumn<FactorFile, String> colObjectID;

	@FXML
	public void initialize() {

		colScope.setCellValueFactory(new PropertyValueFactory<>("scope"));
		colFactorTypeID.setCellValueFactory(new PropertyValueFactory<>("typeID"));
		colObjectID.setCellValueFactory(new PropertyValueFactory<>("objectID"));

		// Each row gets its own double-click handler tied to that row.
		tbFactorStores.setRowFactory(tv -> {
			TableRow<FactorFile> row = new TableRow<>();
			row.setOnMouseClicked(new DoubleClickedFactorFile(this, row));
			return row;
		});
		this.set(this.getEngine().config);
	}

	@Override
	public void setView() throws Exception {
		this.set(this.getEngine().config);

	}

	@Override
	public String getTitleID() {
		return "menu.systemsettings.factorstore";
	}

	private void set(GCFReaderConfiguration c) {
		List<FactorFile> files = c.getSystemFactorStore().getAll();
		// setAll replaces the rows, so repeated setView calls do not duplicate entries.
		tbFactorStores.getItems().setAll(files);
	}

	/**
	 * Opens the clicked row's factor file; any failure goes to debug instead of propagating to the
	 * click event.
	 */
	static class DoubleClickedFactorFile extends MouseDoubleClickHandler<FactorFile> {

		private final FactorStoreSettingsController parent;

		private DoubleClickedFactorFile(FactorStoreSettingsController p, TableRow<FactorFile> v) {
			super(v);
			this.parent = p;
		}

		@Override
		public void handleDoubleClick(MouseEvent event) {
			try {
				FactorFile f = getItem();

				parent.getGCFileManager().exec(f.file);
			} catch (Exception ee) {
				parent.debug(ee);
			}

		}

	}
}

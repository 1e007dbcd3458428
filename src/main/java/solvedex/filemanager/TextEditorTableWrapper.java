/*
 * Fills a TableView with rows of strings built from Object arrays and reports double clicks and
 * the selected row to its owner. setData replaces the columns and then the rows. Each column gets
 * a TextEditorControllerCallback that holds the column's position and reads that cell from each
 * row. Every row comes from the factory set in the constructor, so each row carries a
 * DoubleClickTextEditorControllerRow that calls onDoubleClickRow. selectedRow is a snapshot taken
 * by setSelectedRowFromModel and does not follow later selection changes.
 */
package solvedex.filemanager;

import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class TextEditorTableWrapper {
	
	private final TableView<TextEditorControllerRow> tbInput;
	Consumer<TextEditorControllerRow> onDoubleClickRow;
	private TextEditorControllerRow selectedRow;
	
	TextEditorTableWrapper(TableView<TextEditorControllerRow> tb) {
		this.tbInput = tb;
		
		// The row factory is set once here, so double-click handling applies to every row the
		// table creates, whatever data is loaded later.
		this.tbInput.setRowFactory(tv -> {
			TableRow<TextEditorControllerRow> row = new TableRow<>();
			row.setOnMouseClicked(new DoubleClickTextEditorControllerRow(this, row));
			return row;
		});
	}
	
	
    public void setFontSize(Number fontSize) {
    	// Applies the size as an inline CSS style, so 12.0 gives "-fx-font-size: 12.0px"; this
    	// replaces any other inline style on the table.
    	if (fontSize != null)
		this.tbInput.setStyle("-fx-font-size: " + fontSize + "px");    	
    }
    
	private void addCol(String id, String text) {
		// The new column's index is the current column count, so columns added in order 0, 1, 2
		// read cells 0, 1, 2 of each row.
		int index = this.tbInput.getColumns().size();
		Callback<TableColumn.CellDataFeatures<TextEditorControllerRow, String>, ObservableValue<String>> f = new TextEditorControllerCallback(index); 

		TableColumn<TextEditorControllerRow, String> col = new TableColumn<>();
		col.setText(text);
		col.setCellValueFactory(f);
		this.tbInput.getColumns().add(col);		
		
	}

	public void setColumns(String[] columnHeaders) {
		this.tbInput.getColumns().clear();
		for (int colID = 0; colID < columnHeaders.length; colID++) {
			addCol( "value" + colID, columnHeaders[colID] );
		}

	}
	
    public void setRows(Iterable<Object[]> rows) {
    	// Old rows are removed first, so the table shows only the given rows.
    	this.clearRows();
		
		for (Object[] r : rows) {
			TextEditorControllerRow row = new TextEditorControllerRow(r);
			this.tbInput.getItems().add(row);
		}
		
	}


    public void clearRows() {
    	this.tbInput.getItems().clear();
    }

	public void setData(String[] columnHeaders, Iterable<Object[]> rows) {
		this.setColumns(columnHeaders);
		this.setRows(rows);
	}
	
	public TextEditorControllerRow getSelectedRow() {
		return this.selectedRow;
	}

	public void clearSelectedRow() {
		this.selectedRow =  null;
	}
	public void setSelectedRowFromModel() {
		this.selectedRow =  this.tbInput.getSelectionModel().getSelectedItem();
	}

	/**
	 * Holds one row's cells as strings and presents the first cell as both key and value of a
	 * Map.Entry.
	 */
	public static class TextEditorControllerRow implements Map.Entry<String, String>{
		private final String[] values;

		TextEditorControllerRow(Object[] r){
			values = new String[r.length];
			for (int i = 0; i < r.length; i++) {
				// Null cells stay null rather than becoming the text "null".
				if (r[i] != null) values[i] = r[i].toString();
			}
		}
		
		public String[] getAllFields() {
			return values;
		
		}
		
		@Override
		public String getKey() {
			return values[0];
		}

		private String _getValue(int index) {
			// An index past the end gives null, so a column with no matching cell shows nothing
			// instead of throwing.
			if (index < values.length) return values[index];
			return null;
		}

		@Override
		public String getValue() {
			return _getValue(0);
		}
		@Override
		public String setValue(String v) {
			// Writes cell 0, which is also what getKey returns.
			values[0] = v;
			return v;
		}

	}
	static class TextEditorControllerCallback implements Callback<TableColumn.CellDataFeatures<TextEditorControllerRow, String>, ObservableValue<String>> {
		private final int index;
		TextEditorControllerCallback(int index){
			this.index = index;
		}
		@Override
		public ObservableValue<String> call(TableColumn.CellDataFeatures<TextEditorControllerRow, String> p) {
			TextEditorControllerRow row = p.getValue();
			return 
					new SimpleStringProperty(row._getValue(this.index))
					;
		}
	}

	static class DoubleClickTextEditorControllerRow extends MouseDoubleClickHandler<TextEditorControllerRow> {

		final TextEditorTableWrapper parent;

		public DoubleClickTextEditorControllerRow(TextEditorTableWrapper p, TableRow<TextEditorControllerRow> r) {
			super(r);
			this.parent = p;

		}

		@Override
		public void handleDoubleClick(MouseEvent event) {
			// Double clicks are ignored while no callback is set; setForTableDisplay may pass null
			// here.
			if (this.parent.onDoubleClickRow != null) {
				this.parent.onDoubleClickRow.accept(this.getItem());
			}
		}

	}

}

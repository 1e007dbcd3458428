/*
 * Runs a text search over the current project and shows the hits in a table, one row per word and
 * source file. A key event or setText triggers doSearch, which asks the project's text search for
 * matches. It then passes a DisplayWords job to GCFileManager.runLater, and that job fills the
 * table, sets the count label and clears the details. Clicking a row shows a narrative of that
 * file's raw count data, and double-clicking asks the GCFileManager to select the record.
 */
package solvedex.filemanager;

import solvedex.gcfreader.textsearch.RawTrafficDataNarrative;
import solvedex.gcfreader.textsearch.WordInFile;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class GCFileManagerSearchTextController
	extends GCFileManagerAbstractController {

	public enum SearchRecordType {
		file,
		region,
		project
	}

	@FXML
	private Label lblCountResults;

	@FXML
	private TextArea lblSelectedDetails;

	@FXML
	private TextField txtSearch;

	@FXML
	private TableView<SearchResultWrapper> tvResults;

	@FXML
	private TableColumn<SearchResultWrapper, String> colMatch;

	@FXML
	private TableColumn<SearchResultWrapper, String> colType;

	@FXML
	private TableColumn<SearchResultWrapper, String> colObjectID;

	@FXML
	public final void initialize() {

		// PropertyValueFactory looks up the getMatch, getType and getObjectID getters of
		// SearchResultWrapper, so renaming those getters empties the columns.
		colMatch.setCellValueFactory(new PropertyValueFactory<>("match"));
		colType.setCellValueFactory(new PropertyValueFactory<>("type"));
		colObjectID.setCellValueFactory(new PropertyValueFactory<>("objectID"));

		// Each row the table creates gets its own click handler bound to that row.
		tvResults.setRowFactory(tv -> {
			TableRow<SearchResultWrapper> row = new TableRow<>();
			row.setOnMouseClicked(
					new DoubleClickedSearchResultWrapper(this, row));
			return row;
		});
	}

	@FXML
	private void doSearch(KeyEvent event) {
		doSearch(txtSearch.getText());
	}

	public void setText(String text) {
		txtSearch.setText(text);
		doSearch(text);
	}

	/**
	 * Null text leaves matches empty, so the table is cleared and the label reads "0 records".
	 */
	private void doSearch(String text) {
		DisplayWords display = new DisplayWords(this);
		if (text != null) {
			// The search runs on the calling thread, and only the display work is deferred through
			// runLater.
			display.matches =
					this.getCurrentProject().getTextSearch().apply(text);
		}
		GCFileManager.runLater.accept(display);
	}

	static class DisplayWords implements Runnable {

		Collection<WordInFile> matches = new ArrayList<>();
		final GCFileManagerSearchTextController parent;

		DisplayWords(GCFileManagerSearchTextController parent) {
			this.parent = parent;
		}

		@Override
		public void run() {
			ArrayList<SearchResultWrapper> result = new ArrayList<>();

			// Flattens each match into one row per source, so a word found in two files yields two
			// rows with the same word.
			for (WordInFile tdf : matches) {
				for (String rfn : tdf.sources) {
					SearchResultWrapper wrapper =
							new SearchResultWrapper(tdf.word_upper, rfn);
					result.add(wrapper);
				}
			}

			// Orders rows by word, then by object id, through SearchResultWrapper.compareTo.
			Collections.sort(result);

			parent.lblSelectedDetails.clear();
			parent.lblCountResults.setText(result.size() + " records");
			parent.tvResults.getItems().setAll(result);
		}
	}

	public static class SearchResultWrapper
		implements Comparable<SearchResultWrapper> {

		final String matchWord;
		final SearchRecordType recordType;

		final String objectID;

		private SearchResultWrapper(String word, String id) {
			matchWord = word;
			// Every row built here is typed as a file, which is the only type the click handler
			// loads details for.
			recordType = SearchRecordType.file;
			objectID = id;
		}

		public String getMatch() {
			return matchWord;
		}

		public String getType() {
			return recordType.name();
		}

		public String getObjectID() {
			return objectID;
		}

		@Override
		public int compareTo(SearchResultWrapper o) {
			int d = matchWord.compareTo(o.matchWord);
			if (d != 0) {
				return d;
			}
			return objectID.compareTo(o.objectID);
		}
	}

	static class DoubleClickedSearchResultWrapper
		extends MouseDoubleClickHandler<SearchResultWrapper> {

		private final GCFileManagerSearchTextController parent;

		public DoubleClickedSearchResultWrapper(
				GCFileManagerSearchTextController parent,
				final TableRow<SearchResultWrapper> row) {
			super(row);
			this.parent = parent;
		}

		int count = 1;

		@Override
		protected void handleFirstClick(SearchResultWrapper rec) {
			if (rec == null) {
				parent.lblSelectedDetails.clear();
				return;
			} else if (rec.recordType == SearchRecordType.file) {
				try {
					RawTrafficDataFilename fn =
							new RawTrafficDataFilename(rec.objectID);
					RawTrafficDataPlusFilename rawData =
							parent.getGCFileManager().getCurrentProject()
									.counts().getRawCountData(fn, false);
					parent.lblSelectedDetails.setText(
							RawTrafficDataNarrative.toString(rawData));
				} catch (Exception exIgnore) {
					parent.lblSelectedDetails.setText(
							exIgnore.getMessage());
				}
			} else {
				parent.lblSelectedDetails.clear();
			}
		}

		@Override
		public void handleDoubleClick(MouseEvent event) {
			// Clicks on an empty row do nothing.
			if (getItem() == null) {
				return;
			}
			parent.getGCFileManager().selectSearchedText(
					getItem().recordType, getItem().objectID);
		}

	}

}

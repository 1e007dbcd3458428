/*
 * Lists every resource key once per supported language except en and en_US, showing that
 * language's current message. A double-click on a row prompts for a new translation, showing the
 * key and the English text. The answer is passed to setNewValue, which appends it to a
 * per-language temp file and records it in the message log.
 */
package solvedex.filemanager;

import solvedex.gcfreader.config.SupportedLanguageEnum;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class TranslationTableController extends GCFileManagerAbstractController {

	@FXML
	TableView<TranslationTableRec> tableLanguage;

	@FXML
	TableColumn<TranslationTableRec, String> colKey;

	@FXML
	TableColumn<TranslationTableRec, String> colLanguage;

	@FXML
	TableColumn<TranslationTableRec, String> colDescription;

	@FXML
	public void initialize() {
		// PropertyValueFactory finds getKey, getLanguage and getDescription by these names, so
		// renaming a getter leaves its column empty.
		colKey.setCellValueFactory(new PropertyValueFactory<TranslationTableRec, String>("key"));
		colLanguage.setCellValueFactory(new PropertyValueFactory<TranslationTableRec, String>("language"));
		colDescription.setCellValueFactory(new PropertyValueFactory<TranslationTableRec, String>("description"));

		tableLanguage.setRowFactory( tv -> {
			TableRow<TranslationTableRec> row = new TableRow<>();
			row.setOnMouseClicked(new DoubleClickedTranslationTableRec(this, row));
			return row;
		});

	}

	public void update(GCFileManager.LanguageResourceHelper resources) {
		List<TranslationTableRec> recs = new ArrayList<>();
		for(String key : resources.getAllKeys()) {

			// The English text is fetched once per key and copied into every row for that key,
			// where the prompt and the translate link use it.
			String en = this.getGCFileManager().resources.createNewResourceMessage(SupportedLanguageEnum.en.name(), key);
			for(SupportedLanguageEnum e : SupportedLanguageEnum.values()) {
				if((e != SupportedLanguageEnum.en ) & (e!=SupportedLanguageEnum.en_US)) {
					String desc = this.getGCFileManager().resources.createNewResourceMessage(e.name(), key);
					TranslationTableRec rec = new TranslationTableRec();
					rec.en  = en;
					rec.key = key;
					rec.lan = e;
					rec.desc = desc;
					recs.add(rec);
				}
			}
		}
		// setAll replaces any rows left from an earlier update.
		tableLanguage.getItems().setAll(recs);
	}


	public void setNewValue(SupportedLanguageEnum lan, String key, String newValue) {
		// The file is named after the language and opened in append mode, so each edit adds one
		// line.
		File f = getEngine().config.getAppConfig(lan.name() + ".temp.txt");
		try {
			PrintWriter fw = new PrintWriter(new FileWriter(f, true));
			try {
				// Each line is a timestamp, a tab, the language id, a tab, then key=value with the
				// value escaped.
				fw.print(RawFmtUtils.ISO8601_format(System.currentTimeMillis()));
				fw.print('\t');
				fw.print(lan.getId());
				fw.print('\t');
				fw.print(key);
				fw.print('=');
				for(int i=0;i<newValue.length();i++) {
					fw.print("\\u");
					// each UTF-16 unit as four hex digits
					fw.print(String.format("%04X", (int) newValue.charAt(i)));
				}
				fw.println();
			} finally {
				fw.close();
			}
		} catch (Exception e) {
		}
		// The log entry is written even when the file write failed, because that exception was
		// swallowed.
		this.getGCFileManager().messageLog.info(lan.getId(), key, newValue);
	}


	/** Table row class that is "presented" by this tableview */
	public static class TranslationTableRec {
		private String key;
		private SupportedLanguageEnum lan;
		private String desc;
		private String en;

		public String getKey() {
			return key;
		}
		public String getLanguage() {
			return lan.name();
		}
		public String getDescription() {
			return desc;
		}
	}

	/** Handler to process double-clicking on a table row in the translation table. */
	public static class DoubleClickedTranslationTableRec extends MouseDoubleClickHandler<TranslationTableRec> {

		private final TranslationTableController parent;

		protected DoubleClickedTranslationTableRec(TranslationTableController controller, TableRow<TranslationTableRec> row) {
			super(row);
			this.parent = controller;
		}

		@Override
		public void handleDoubleClick(MouseEvent event) {
			String title = "Translate to " + getItem().lan.description;
			boolean returnBlanksAsNull = true;
			// If the link cannot be built, helpID is null.
			String helpID = getGoogleTranslateLink();

			// Blank input comes back as null, so cancelling the prompt or leaving it blank writes
			// nothing.
			String newValue = this.parent.getGCFileManager().popup.promptString(title, new String[] { this.getItem().getKey(), getItem().en}, this.getItem().getDescription(), returnBlanksAsNull, helpID);
			if(newValue==null) {
				return;
			}
			parent.setNewValue(getItem().lan, getItem().getKey(), newValue);
		}

		public String getGoogleTranslateLink() {
			try {
				// The target language's translate id and the URL-encoded English text go into the
				// query. An encoding failure, including a null English text, makes this return
				// null.
				return "https://translate.google.com/?sl=en&tl="+getItem().lan.getGoogleTranslateID()+"&op=translate&text="+ URLEncoder.encode(getItem().en, "UTF-8");
			} catch (Exception e) {
				return null;
			}

		}

	}
}

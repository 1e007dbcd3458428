/*
 * Builds a GCF URI from the dialog's form fields and shows it as text in textGCF, and can also
 * load an existing URI back into those fields. set(...) fills the fields from a parsed URI and
 * then calls doUpdateGCF. doUpdateGCF rebuilds a URI object from the fields: a counts URI (survey
 * or selected period) when the first outer tab is selected, otherwise an index URI. It then
 * applies the key, properties and supplier through setGCFUriCommon and writes the result to
 * textGCF. Key and action handlers, and the regions popup callback, trigger that rebuild. handleOK
 * parses the text with checkInvalidURI and shows a tooltip hint when it is invalid.
 */
package solvedex.filemanager;

import solvedex.domod.LowerCaseNoSpacesOperator;
import solvedex.filemanager.dialogs.DialogPane;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFIndexUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;

public class EditGCURIPane extends DialogPane {

	@FXML
	private TextField textGCF;
	@FXML
	private Tooltip textGCFHint;
	@FXML
	private TextField supplierid;

	@FXML
	private ComboBox<String> geotype;
	@FXML
	private ComboBox<String> geotype_child;

	@FXML
	private TextField objectid;
	@FXML
	private TextField year;
	@FXML
	private TextField month;
	@FXML
	private TextField date;
	@FXML
	private TextField surveyid;

	@FXML
	private TextField uri_response_duration;
	@FXML
	private CheckBox uri_response_vv;
	@FXML
	private ComboBox<String> uri_response_td;
	@FXML
	private ComboBox<String> uri_response_ca;
	@FXML
	private TextField uri_key;
	@FXML
	private TextField uriproperties;

	@FXML
	private TabPane outerTabs;
	@FXML
	private TabPane countTabs;

	@FXML
	private Button btnLookupSupplierID;
	@FXML
	private Label lbDurationUnits;
	@FXML
	private Button btnLookupCoverage;

	/**
	 * Created lazily on the first supplier lookup, then reused; handleOK and handleCancel close it
	 * if it exists.
	 */
	private GCRegionsPopup popupRegions;

	/**
	 * Callback handed to the regions popup: it copies the chosen supplier's bottom-level domain
	 * into supplierid and rebuilds the URI text.
	 */
	static class PopupGCRegions_ClickedOK implements Consumer<DomainSupplier> {
		private final EditGCURIPane parent;

		private PopupGCRegions_ClickedOK(EditGCURIPane dp) {
			parent = dp;
		}

		@Override
		public void accept(DomainSupplier s) {
			parent.supplierid.setText(s.domain.getBottomLevel());
			parent.doUpdateGCF();
		}
	}

	/**
	 * A single instance bound to this pane, passed to the popup when the popup is created.
	 */
	private PopupGCRegions_ClickedOK onOK = new PopupGCRegions_ClickedOK(this);

	public EditGCURIPane(GCFileManager app, String title) {
		super(app, title);
		super.autoFitScreen = true;
	}

	/**
	 * The URI text as last written by doUpdateGCF or typed by the user; checkInvalidURI parses
	 * this, not the fields.
	 */
	public String get() {
		return this.textGCF.getText();
	}

	/**
	 * Placeholder object id that doUpdateGCF inserts when a period URI has no object id;
	 * checkInvalidURI reports noobject while it is still present.
	 */
	final private String _CHANGE_THIS = "CHANGE-THIS";

	/**
	 * Validation outcomes, checked by checkInvalidURI in this order, so an unparseable address
	 * hides any supplier or object problem.
	 */
	static enum InvalidURIEnum {
		incorrectaddress, nosupplier, noobject
	}

	/** Returns an enum describing the error, and null if no error */
	public InvalidURIEnum checkInvalidURI() {

		GCFUri uri = null;
		// A parse exception and a null result are both reported as incorrectaddress.
		try {
			uri = GCFUriParser.parse(get());
		} catch (Exception e) {
		}
		if (uri == null) {
			return InvalidURIEnum.incorrectaddress;
		}
		if (Nullifier.nullify(uri.domain.getBottomLevel()) == null) {
			return InvalidURIEnum.nosupplier;
		}
		// Only the exact placeholder triggers noobject; an empty object id passes this check.
		if (Nullifier.notNull(uri.object_id).equals(_CHANGE_THIS)) {
			return InvalidURIEnum.noobject;
		}
		return null;
	}

	public void set(String gcf) {
		// Text that fails to parse is ignored and leaves the fields unchanged.
		try {
			set(GCFUriParser.parse(gcf));
		} catch (Exception e) {
			//swallow
		}
	}

	public void set(GCFUri gcf) {

		// The coverage lookup button is shown only when the configured traffic source has
		// stations.
		boolean hasGCFBrowserPlugin = application.engine.config.getGCTraffic().hasStations();
		this.btnLookupCoverage.setVisible(hasGCFBrowserPlugin);

		// The supplier field is only overwritten for supplier domains; otherwise it keeps its
		// previous text.
		if (gcf.domain.isSupplier()) {
			this.supplierid.setText(gcf.domain.getBottomLevel());
		}
		this.objectid.setText(gcf.getObjectID() != null ? gcf.getObjectID() : "");
		this.geotype.setValue(gcf.object_type.name());
		if (gcf.hasSecurityKey()) {
			this.uri_key.setText(gcf.getSecurityKey());
		}

		this.uriproperties.setText(gcf.getPropertiesAsString());

		// These type checks are not exclusive: a period URI passes this counts block and then its
		// own, so the order matters. Duration is shown only above 1, matching doUpdateGCF, which
		// only stores durations above 1.
		if (gcf instanceof GCFCountsBaseUri) {
			this.outerTabs.getSelectionModel().select(0);
			GCFCountsBaseUri p = (GCFCountsBaseUri) gcf;
			this.uri_response_vv.setSelected(p.getObservations());
			if (p.getDuration() > 1) {
				this.uri_response_duration.setText(Integer.toString(p.getDuration()));
			}
			if (p.hasChannelAggregation()) {
				this.uri_response_ca.setValue(p.getChannelAggregation().name());
			}
		}
		if (gcf instanceof GCFCountsSelectedPeriodUri) {
			GCFCountsSelectedPeriodUri p = (GCFCountsSelectedPeriodUri) gcf;

			if (p.responseTD != null) {
				this.uri_response_td.setValue(p.responseTD.name());
			}
			// Year, month and day fill only in nested order, e.g. year 0 with month 5 leaves all
			// three fields empty.
			if (p.getYear() > 0) {
				this.year.setText(Integer.toString(p.getYear()));
				if (p.getMonth() > 0) {
					this.month.setText(Integer.toString(p.getMonth()));
					if (p.getDay() > 0) {
						this.date.setText(Integer.toString(p.getDay()));
					}
				}
			}
		}
		// A survey URI carries no object id, so the object field is cleared.
		if (gcf instanceof GCFCountsSurveyUri) {
			GCFCountsSurveyUri s = (GCFCountsSurveyUri) gcf;
			this.surveyid.setText(s.getSurveyID());
			this.objectid.clear();
		}
		if (gcf instanceof GCFIndexUri) {
			this.outerTabs.getSelectionModel().select(1);
		}
		if (gcf instanceof GCFIndexAllOfTypeUri) {
			GCFIndexAllOfTypeUri s = (GCFIndexAllOfTypeUri) gcf;
			this.geotype_child.setValue("");

		}
		if (gcf instanceof GCFIndexRelatedUri) {
			GCFIndexRelatedUri s = (GCFIndexRelatedUri) gcf;
			this.geotype_child.setValue(s.related_object_type.name());
		}
		// Tabs are selected above before this call because doUpdateGCF branches on the selected
		// outer tab; the displayed text becomes the URI rebuilt from the fields.
		doUpdateGCF();
	}

	@FXML
	private void doLookupSupplierID(ActionEvent event) throws Exception {
		// The region list is loaded only when the popup is hidden and still empty; toggle then
		// shows or hides it.
		if (popupRegions == null) {
			this.popupRegions = new GCRegionsPopup(owner(), application.engine.getBrowser(), application.engine.resources, this.onOK);
		}
		if (!popupRegions.isShowing() && popupRegions.numberOfRegions() == 0) {
			this.popupRegions.refreshCountries();
		}

		this.popupRegions.toggle();
	}

	@FXML
	private void doLookupCoverage(ActionEvent event) throws Exception {

		GeoType gt = GeoType.station;
		try {
			gt = GeoType.valueOf(geotype.getValue());
		} catch (Exception e) {
		}
		if (gt == null) {
			return;
		}
		// Without an object id nothing is opened; otherwise the count-books URL for that id opens
		// in the external browser.
		String objID = Nullifier.nullify(objectid.getText());
		if (objID == null) {
			return;
		}
		String url = application.engine.config.getGCTraffic().getCountBooksUrl(objID);

		application.fs.externalBrowser.show(url);
	}

	@FXML
	private void doUpdateGCF(KeyEvent o) {
		doUpdateGCF();
	}

	@FXML
	private void doUpdateGCFAction(ActionEvent event) {
		doUpdateGCF();
	}

	/**
	 * Runs after every edit, so each field change rewrites textGCF from scratch.
	 */
	private void doUpdateGCF() {

		// An empty or unknown geotype falls back to station.
		GeoType gt = GeoType.station;
		try {
			gt = GeoType.valueOf(geotype.getValue());
		} catch (Exception e) {
		}
		SingleSelectionModel<Tab> selectionModel = outerTabs.selectionModelProperty().get();
		// Tab index 0 builds a counts URI; any other outer tab builds an index URI.
		boolean isCountOrIndex = selectionModel.getSelectedIndex() == 0;
		String objID = Nullifier.nullify(this.objectid.getText());
		String childObjTypeID = Nullifier.nullify(this.geotype_child.getValue());

		GCFCountsSelectedPeriodUri p = null;
		GCFUri gcf = null;
		if (isCountOrIndex) {

			String _surveyid = Nullifier.nullify(this.surveyid.getText());

			SingleSelectionModel<Tab> selectionModelCountTab = countTabs.selectionModelProperty().get();
			// In the counts sub-tabs, index 1 is the survey form.
			boolean isSurvey = selectionModelCountTab.getSelectedIndex() == 1;

			// The prompt is reset on each rebuild and set again only when the placeholder is used.
			this.objectid.setPromptText(null);
			if (isSurvey) {
				// An empty survey id defaults to "1" and is written back; the period fields and
				// object id are cleared because a survey URI does not use them.
				if (_surveyid == null) {
					_surveyid = "1";
					this.surveyid.setText(_surveyid);
				}
				gcf = new GCFCountsSurveyUri(gt, _surveyid);
				this.year.clear();
				this.month.clear();
				this.date.clear();
				this.objectid.clear();
			} else {
				if (objID == null) {
					objID = _CHANGE_THIS;
					this.objectid.setPromptText(objID);
				}
				// The typed survey id is kept only as prompt text, and the field itself is
				// emptied.
				this.surveyid.setPromptText(_surveyid);
				this.surveyid.setText(null);
				gcf = p = new GCFCountsSelectedPeriodUri(gt, objID);
				// Empty or non-numeric year and month become 0.
				int _year = 0;
				try {
					_year = Integer.parseInt(this.year.getText());
				} catch (Exception e) {
				}
				int _month = 0;
				try {
					_month = Integer.parseInt(this.month.getText());
				} catch (Exception e) {
				}
				// A month without a year takes the current year, and a month above 12 is capped,
				// e.g. empty year with month 15 gives the current year and 12, both written back.
				if (_month > 0) {
					if (_year == 0) {
						_year = RawFmtUtils.getYear(System.currentTimeMillis());
						this.year.setText(Integer.toString(_year));
					}
					if (_month > 12) {
						_month = 12;
						this.month.setText(Integer.toString(_month));
					}
				}
				// Parts 0, 1 and 2 are year, month and day; each is set in its own try so that a
				// rejected part does not stop the later ones.
				try {
					p.setTimePart(0, _year);
				} catch (Exception e) {
				}
				try {
					p.setTimePart(1, _month);
				} catch (Exception e) {
				}
				try {
					p.setTimePart(2, Integer.parseInt(this.date.getText()));
				} catch (Exception e) {
				}
				try {
					String rtd = this.uri_response_td.getValue();
					if (rtd != null) {
						p.responseTD = TallyDurationEnum.valueOf(rtd);
					}
				} catch (Exception e) {
				}
				try {
					p.setChannelAggregation(ChannelAggregationEnum.valueOf(this.uri_response_ca.getValue()));
				} catch (Exception e) {
				}
			}
			// The observations flag is only added when ticked; an empty, non-numeric or 1 duration
			// leaves the URI's default.
			if (gcf instanceof GCFCountsBaseUri) {
				GCFCountsBaseUri pC = (GCFCountsBaseUri) gcf;
				if (this.uri_response_vv.isSelected()) {
					pC.addObservations(true);
				}
				try {
					int duration = Integer.parseInt(this.uri_response_duration.getText());
					if (duration > 1) {
						pC.setDuration(duration);
					}
				} catch (Exception e) {
				}
			}
		} else {
			// With no object id the URI lists all objects of the type; with an object id but no
			// child type it is a coverage URI; with both it is a related URI.
			if (objID == null) {
				gcf = new GCFIndexAllOfTypeUri(gt);
			} else if (childObjTypeID == null) {
				gcf = new GCFIndexCoverageUri(gt, objID);
			} else {
				GeoType childObjType = GeoType.valueOf(childObjTypeID);
				gcf = new GCFIndexRelatedUri(gt, objID, childObjType);
			}
		}
		// Key, properties and supplier are applied to every built URI, whichever branch made it.
		setGCFUriCommon(gcf);

		// Cleared first, so the label is empty unless the period URI has a time period, whose name
		// is shown with "(s)".
		this.lbDurationUnits.setText(null);
		if (p != null && p.getTimePeriod() != null) {
			this.lbDurationUnits.setText(p.getTimePeriod().name()+"(s)");
		}

		// Written last, after every part has been set.
		this.textGCF.setText(gcf.toString());
	}

	final LowerCaseNoSpacesOperator lowerCaseTrim = new LowerCaseNoSpacesOperator();

	/**
	 * Properties are trimmed and their spaces become underscores, e.g. " a b " becomes "a_b".
	 */
	private void setGCFUriCommon(GCFUri target) {
		target.setSecurityKey(Nullifier.nullify(this.uri_key.getText()));

		if (this.uriproperties.getText() != null) {
			target.setProperties(Nullifier.nullify(this.uriproperties.getText().trim().replace(' ', '_')));
		} else {
			target.setProperties(null);
		}

		// The supplier is always set on the domain, even when the field is empty.
		String sid = this.lowerCaseTrim.apply(supplierid.getText());
		target.domain.setAsSupplier(sid);
	}

	@Override
	protected void onShow() {

	}

	@Override
	public boolean handleOK() {
		if (this.popupRegions != null) {
			this.popupRegions.close();
		}
		InvalidURIEnum u = this.checkInvalidURI();
		if (u == null) {
			return false;
		}

		switch (u) {
		case incorrectaddress:
			this.textGCFHint.setText("Incorrect address. Please check");
			break;
		case nosupplier:
			this.textGCFHint.setText("You must enter a Supplier ID");
			break;
		case noobject:
			this.textGCFHint.setText("You must enter a Geo Object ID");
			break;

		}

		javafx.geometry.Point2D p = this.textGCF.localToScene(0.0, 0.0);
		// Scene coordinates plus the window position give a screen point; the tooltip is shown 50
		// pixels to the right of the field's top-left corner.
		double X = p.getX() + this.textGCF.getScene().getWindow().getX();
		double Y = p.getY() + this.textGCF.getScene().getWindow().getY();
		this.textGCF.getTooltip().show(this.textGCF.getScene().getWindow(), X + 50, Y);
		return true;

	}

	@Override
	public boolean handleCancel() {
		if (this.popupRegions != null) {
			this.popupRegions.close();
		}
		return false;
	}

}

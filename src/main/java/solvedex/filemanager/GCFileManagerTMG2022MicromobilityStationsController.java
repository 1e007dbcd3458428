/*
 * Declares the FXML-injected columns of a table whose rows wrap TMG2022MicromobilityStationRecord
 * values, each column typed on the TbMicoMobStnRec wrapper with String cell values.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.usa.TMG2022MicromobilityStationRecord;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;

public class GCFileManagerTMG2022MicromobilityStationsController
		extends GCFileManagerAbstractController
{

	/**
	 * FXML injection fills these fields by matching each field name to an fx:id in the loaded
	 * layout, so renaming a field leaves it null.
	 */
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colFilename;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colMSRI;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colSFIPS;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colCFIPS;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colRAI;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colSID;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colLAT;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colLONG;

	@FXML
	private TableColumn<TbMicoMobStnRec, String> colFCAT;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colTS;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colPCP;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colYEARE;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colYEARD;

	@FXML
	private TableColumn<TbMicoMobStnRec, String> colPRS;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colPRSN;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colON;
	
	@FXML
	private TableColumn<TbMicoMobStnRec, String> colButton;
	
	/**
	 * Wraps one TMG2022MicromobilityStationRecord as a table row; the constructor is
	 * package-private, so only classes in this package can create rows.
	 */
	public static class TbMicoMobStnRec {
		@SuppressWarnings("unused")
		private final TMG2022MicromobilityStationRecord station;

		TbMicoMobStnRec(TMG2022MicromobilityStationRecord station) {
			this.station = station;
		}
	}
}

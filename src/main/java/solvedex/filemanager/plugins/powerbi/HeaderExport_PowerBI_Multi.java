/*
 * Exports the header of each file in a multi-file selection as one JSON row per file, written
 * through the Power BI row printer. The host calls doExport with the selected files. It builds the
 * eleven-column table definition, creates the output file in the target directory, and passes both
 * to an inner writer. The writer turns each MultiFileExportData entry into a row and closes the
 * printer even when a row fails. The column order in createTableDefinition must match the order in
 * which toRow fills values by index.
 */
package solvedex.filemanager.plugins.powerbi;

import com.microsoft.powerbi.PowerBIJSON;
import com.microsoft.powerbi.TableDefinition;
import com.microsoft.powerbi.TableRow;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.gcfreader.exports.single.CSVTallies_SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.io.IOException;

public class HeaderExport_PowerBI_Multi extends MultiFileExport {

	public HeaderExport_PowerBI_Multi() {
	}
	
	
	@Override
	public String getId() {
		return "powerbi_gcfheaders";
	}

	@Override
	public String getDescription() {
		return "Power BI - All File Headers";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.json.name();
	}
	

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.header;
	}
	
	
	//@formatter:off
	public String getTableName() { return "trafficserver_stations"; }
	/**
	 * The upload plugin also adds this definition to the dataset it creates, so these names and
	 * types define the remote table as well as this export. Columns are addressed by position in
	 * toRow, so adding or moving one here needs the same change there.
	 */
	public TableDefinition createTableDefinition() {
		TableDefinition tb = new TableDefinition(getTableName());
		tb.addStringColumn("Station_ID");
		tb.addDateTimeColumn("File_Date");
		tb.addInt64Column("File_ID");
		tb.addInt64Column("SC_Number");
		tb.addStringColumn("TD");
		tb.addStringColumn("TC_Name");
		tb.addInt64Column("TC_Max");
		tb.addStringColumn("TS_Name");
		tb.addInt64Column("TS_Max");
		tb.addStringColumn("TL_Name");
		tb.addInt64Column("TL_Max");		
		return tb;
	}
	//@formatter:on

	
	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		TableDefinition tb = createTableDefinition();
		// The file name is fixed, so every run of this export targets the same name inside toDir.
		File result = CSVTallies_SingleFileExport.newFile(toDir,"gcf_powerbi_headers.json");
		ReceiveFileForHeaderPowerBI receiver = new ReceiveFileForHeaderPowerBI(tb);
		receiver.write(result,data);
		return result;
	}	
	
	
	/**
	 * Holds only the table definition that supplies new rows; one instance serves one doExport
	 * call.
	 */
	class ReceiveFileForHeaderPowerBI {
		private final TableDefinition tb;
		
		
		protected ReceiveFileForHeaderPowerBI(TableDefinition tb) throws Exception {
			this.tb = tb;
		}
		
		
		/**
		 * A new row printer is opened on f, and the finally block closes it whether the loop
		 * finishes or a row throws, so the output is released on errors too. An empty data
		 * iterable opens and closes the printer with no rows printed.
		 */
		public void write(File f, Iterable<MultiFileExportData> data) throws IOException {
			// json
			PowerBIJSON.RowPrinter out = PowerBIJSON.createPostRows(f);
			try {
				for(MultiFileExportData d : data) {
					TableRow row = toRow(d.fileName,d.header());
					out.printRow(row);
				}
			} finally {
				out.close();
			}
		}
		
		
		private TableRow toRow(RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
			TableRow result = tb.createRow();
			// i walks the columns in definition order and each set advances it, so the eleven sets
			// fill indexes 0 to 10. Each tally block below always uses two slots. Example: if TC
			// and TS are not recording, they take indexes 5 to 8 as nulls, and TL_Name and TL_Max
			// still land at 9 and 10.
			int i = 0;
			result.set(i++,fileName.getStationID());
			// The start date's getTime value fills the File_Date DateTime column, and fileID fills
			// File_ID.
			result.set(i++,fileName.getStartDate().getTime());
			result.set(i++,fileName.fileID);			
			// SC_Number takes the channel count from the header's S part, and TD takes the enum
			// constant name of T.TD.
			result.set(i++,header.S.getNumberOfChannels());
			result.set(i++,header.T.TD.name());
			// name and maximum bin of each recorded tally type, or nulls when not recording
			if(header.T.TC.isRecording()) {
				result.set(i++,header.T.TC.getName());
				result.set(i++,header.T.TC.getMaximumBin());
			} else {
				result.set(i++,null);
				result.set(i++,null);
			}
			if(header.T.TS.isRecording()) {
				result.set(i++,header.T.TS.getName());
				result.set(i++,header.T.TS.getMaximumBin());
			} else {
				result.set(i++,null);
				result.set(i++,null);				
			}
			if(header.T.TL.isRecording()) {
				result.set(i++,header.T.TL.getName());
				result.set(i++,header.T.TL.getMaximumBin());
			} else {
				result.set(i++,null);
				result.set(i++,null);				
			}
			return result;
		}
		
		
	}
	
	
}

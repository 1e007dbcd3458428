/*
 * Exports every vehicle tally record of each selected file as its own JSON row, so a file yields
 * as many rows as it has tallies. doExport builds the eight-column table, creates the output file
 * in toDir and hands both to an inner writer. The writer goes through the files and then each
 * file's tallies. For each tally it looks up the channel in the file header to resolve direction
 * and lane, then prints the row. The printer is closed in a finally block, so a failure partway
 * through still releases the output.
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
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;

public class TallyExport_PowerBI_Multi extends MultiFileExport {

	public TallyExport_PowerBI_Multi() {
	}
	
	@Override
	public String getId() {
		return "powerbi_gcftallies";
	}

	@Override
	public String getDescription() {
		return "Power BI - All Tallies";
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
		return FileExportMainDataEnum.rawcount;
	}
	
	//@formatter:off
	public String getTableName() { return "trafficserver_tallies"; }
	/**
	 * The upload plugin adds this definition to its dataset alongside the header table. Values are
	 * set by position in toRow, so the order here must match it exactly.
	 */
	public TableDefinition createTableDefinition() {
		TableDefinition tb = new TableDefinition(getTableName());
		tb.addStringColumn("Station_ID");
		tb.addDateTimeColumn("File_Date");
		tb.addInt64Column("File_ID");
		tb.addInt64Column("SC");
		tb.addStringColumn("To_Dir");
		tb.addStringColumn("To_Lane");
		tb.addDateTimeColumn("Tally_Time");
		tb.addStringColumn("Vehicles");
		return tb;
	}
	//@formatter:on

	
	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		TableDefinition tb = createTableDefinition();
		// Fixed output name inside toDir, separate from the header export's file, so both exports
		// can share a directory.
		File result = CSVTallies_SingleFileExport.newFile(toDir,"gcf_powerbi_tallies.json");
		ReceiveFileForTalliesPowerBI receiver = new ReceiveFileForTalliesPowerBI(tb);
		receiver.write(result,data);
		return result;
	}
	
	
	class ReceiveFileForTalliesPowerBI {
		private final TableDefinition tb;
		
		protected ReceiveFileForTalliesPowerBI(TableDefinition tb) throws Exception {
			this.tb = tb;
		}
				
		public void write(File f, Iterable<MultiFileExportData> data) throws Exception {
			// json
			PowerBIJSON.RowPrinter out = PowerBIJSON.createPostRows(f);
			try {
				for(MultiFileExportData d : data) {
					// A file whose tallies() is empty adds no rows, and the printer still closes
					// normally.
					RawTrafficData rawData = d.data;
						for(VehicleTallyRec tally : rawData.tallies()) {
							TableRow row = toRow(d.fileName,d.header(),tally);
							out.printRow(row);
						}
				}
			} finally {
				out.close();
			}
		}
		
		private TableRow toRow(RawTrafficDataFilename fileName, RawTrafficDataHeader header, VehicleTallyRec tally) {
			// The channel is found by the tally's channelID in the header's S part; the direction
			// and lane columns come from that channel's to1 field.
			ChannelData cd = header.S.getChannel(tally.channelID);
			TableRow result = tb.createRow();
			// i advances once per set, filling indexes 0 to 7 in column order.
			int i = 0;
			result.set(i++,fileName.getStationID());
			result.set(i++,fileName.getStartDate().getTime());
			result.set(i++,fileName.fileID);
			result.set(i++,tally.channelID);
			result.set(i++,cd.to1.getDir().name());
			result.set(i++,cd.to1.lane.getId());
			// Tally_Time takes the tally's own actual start time, while File_Date above stays the
			// file's start date. Many rows from one file therefore share File_Date but differ
			// here.
			result.set(i++,tally.getTimeActualStart());
			// Vehicles takes the total motorized count from the tally's trafficmonitoring data.
			result.set(i++,tally.trafficmonitoring.totalMotorized);
			return result;
		}
	
	}
	
}

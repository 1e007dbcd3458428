/*
 * Writes one traffic data file as an SQL script through RawTrafficDataFileSQLEncoder. doExport
 * makes the output file, adds identifying comments to the encoder options and tries to read the
 * user parameter as the name of an SQLFormat template. It then calls exportSQL and always closes
 * the encoder. exportSQL adds more comments, then sets the options in one of two ways. A template
 * sets them itself through init, which can also change the header and vehicles of the data it is
 * given. Without a template, the options come from the inherited computed fields plus the user
 * parameter string. The data is written last.
 */
package solvedex.gcfreader.exports.single;

import solvedex.formats.io.RawTrafficDataFileSQLEncoder;
import solvedex.formats.io.sql.SQLEncoderOptions;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.FileChangeRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.aus.Austroads94Classifier;
import solvedex.traffic.formats.operators.aus.StandardAxleComputer;

import java.io.File;
import java.util.function.Consumer;

/**
 * Exports the raw data as an SQL file, optionally using a named template.
 */
public class SQL_SingleFileExport extends GCFM_SingleFileExport {

	@Override
	public String getId() {
		return "databasesql";
	}

	@Override
	public String getDescription() {
		return "Database SQL";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return "sql";
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader,
			File toDir) throws Exception {
		// The output is named from the source file name without its extension.
		File toFile = GCFM_SingleFileExport.newFile(toDir, this, data.fileName.toStringNoExt(), null);
		RawTrafficDataFileSQLEncoder enc = new RawTrafficDataFileSQLEncoder(toFile);
		SQLEncoderOptions options = enc.getOptions();
		// These comments go in before exportSQL adds its template and FX comments.
		options.includeComments(
				new String[] { "GCFM Engine " + "0.9985", "Open GCF Decoder 2.21", GCFReaderApplication.VERSION.COPYRIGHT});

		// Stays null unless the upper-cased parameter names an enum constant, so "nswwim" selects
		// NSWWIM. Any other text, or an exception from toString, is swallowed and leaves the
		// untemplated path.
		SQLFormat format = null;
		try {
			format = SQLFormat.valueOf(getUserParam().toString().toUpperCase());
		} catch (Exception ex) {
		}
		try {
			exportSQL(data, format, true, enc);
		} finally {
			// Closing in finally releases the output file even when writing fails part way.
			enc.close();
		}
		return toFile;
	}

	public void exportSQL(RawTrafficDataPlusFilename data, SQLFormat format, boolean writeHeader, RawTrafficDataFileSQLEncoder enc)
			throws Exception {

		if (writeHeader) {
			if (format != null) {
				enc.getOptions().includeComments(new String[] { "Using template " + format.name() });
			}
			// add comments about the FileChange Records
			for (FileChangeRec fx : data.header().F.FX) {
				enc.getOptions().includeComments(new String[] { "FX " + fx.actionID + " " + fx.parameter});
			}
		}

		// a template sets up its own options
		if (format != null) {
			// init may add header fields and fill in missing axle groups and ESAL values on
			// data.data in place, so the caller's data is changed too.
			format.init(data.data, enc.getOptions());
		
		} else {
			// add the super computed ones
			enc.getOptions().computedVehicleFields.addAll(super.computedVehicleFields);
			
			// In the untemplated path the whole user parameter string is handed to the options as
			// settings.
			enc.getOptions().setAll(getUserParam().toString());
		}

		enc.writeData(data.fileName, data.data);
	}

	public enum SQLFormat {
		NSWWIM {
			@Override
			public void init(RawTrafficData data, SQLEncoderOptions options) {

				// Turns on the VV option and limits the encoder to 16 axles and 7 axle groups per
				// vehicle.
				options.VV.set(true);
				options.MAX_AXLES = 16;
				options.MAX_GROUPS = 7;

				// set up the vehicle and axle group fields
				data.header.VV.removeField(VehicleFieldsEnum.qc);

				// Fixes the vehicle columns the encoder writes, after qc has been dropped.
				data.header.VV.addField(VehicleFieldsEnum.vclass);
				data.header.VV.addField(VehicleFieldsEnum.naxles);
				data.header.VV.addField(VehicleFieldsEnum.speed);
				data.header.VV.addField(VehicleFieldsEnum.wbase);
				data.header.VV.addField(VehicleFieldsEnum.mass);
				data.header.VV.addField(VehicleFieldsEnum.vehicleid);
				data.header.VV.addField(VehicleFieldsEnum.masslegal);
				data.header.VV.addField(VehicleFieldsEnum.masstare);
				data.header.VV.addField(VehicleFieldsEnum.ngroups);
				data.header.VV.addField(VehicleFieldsEnum.esal);
				// Axle group columns, filled by the grouping step below where groups are missing.
				data.header.VG.addField(AxleGroupFieldsEnum.gmass);
				data.header.VG.addField(AxleGroupFieldsEnum.gnaxles);
				data.header.VG.addField(AxleGroupFieldsEnum.gtypeid);

				// fill in missing axle groups and ESAL values
				StandardAxleComputer computer = new StandardAxleComputer();
				Consumer<VehicleRec> grouper = Austroads94Classifier.createGrouper(3.2);
				for (VehicleRec veh : data.observations()) {
					// Vehicles without axles are never grouped but still reach the ESAL check.
					if (veh.axles.size() > 0) {
						// only group when no groups exist yet
						if (veh.axleGroups == null || veh.axleGroups.size() == 0) {
							grouper.accept(veh);
						}

					}
					// An ESAL of zero counts as missing, so a value already present is kept.
					if (veh.esal == 0) {
						veh.esal = computer.apply(veh);
					}
				}

				// compute patterns
				options.computedVehicleFields.add(new GPATTERN());

				// add the tally fields
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.axles);
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.tempair);
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.tempsurf);
				data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.speeda);

			}

		};

		/**
		 * Each template constant must set the encoder options and adjust the data before writeData
		 * runs.
		 */
		public abstract void init(RawTrafficData data, SQLEncoderOptions options);

	}

}

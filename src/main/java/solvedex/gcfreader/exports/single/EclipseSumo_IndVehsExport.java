/*
 * Writes individual vehicle records as a SUMO route XML file. doExport builds SUMOExportInputs
 * from the context's user parameters. It copies their N_E and S_W edge settings into a
 * RouteXMLWriter, then prints the data into a file while reporting progress through the context.
 * canExport returns null in every case, so any data gets through to doExport.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.extensions.eclipsesumo.RouteXMLWriter;
import solvedex.gcfreader.extensions.eclipsesumo.RouteXMLWriter_Options;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports individual vehicles as a SUMO route file.
 */
public class EclipseSumo_IndVehsExport
extends GCFM_SingleFileExport {

	@Override
	public String getId() {
		return "sumo_indveh_txt"; // Simulation of Urban Mobility (SUMO)
	}

	@Override
	public String getDescription() {
		return "SUMO Route";
	}

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.EclipseFoundation.getTitle();
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.xml.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		new SUMOExportInputs();
		// The returned list is empty, so no parameters are offered to the user.
		ArrayList<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
		return result;
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data,
			RawTrafficDataHeader imputedHeader) {
		if (!data.header().VV.contains(VehicleFieldsEnum.vclass)) {
			headerDoesNotContainRequiredData(VehicleFieldsEnum.vclass.name());
		}
		
		return null;
	}

	protected File doExport(RawTrafficDataPlusFilename data,
			RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		SUMOExportInputs
		inputs = new SUMOExportInputs();
		// Requires a context set through setContext; without one this call throws
		// NullPointerException.
		inputs.initFromUserParams(super.getContext().getUserParam());
		RouteXMLWriter writer = new RouteXMLWriter();
		// N_E feeds the writer's edgesNE and S_W feeds edgesSW, each through setFrom.
		writer.options.edgesNE.setFrom(inputs.N_E);
		writer.options.edgesSW.setFrom(inputs.S_W);
		File
		result = newFile(toDir, data.getStationID() + ".rou.xml");
		writer.print(data.data, super.getContext().getCurrentFileProgress(), result);
		return result;
	}
	
	
	/**
	 * Each edge setting starts as a fresh default RouteXMLWriter_DirEdges.
	 */
	public static class SUMOExportInputs
	extends ExportOptions {
		public RouteXMLWriter_Options.RouteXMLWriter_DirEdges
		N_E = new RouteXMLWriter_Options.RouteXMLWriter_DirEdges(),
		S_W = new RouteXMLWriter_Options.RouteXMLWriter_DirEdges();
		@Override
		public void doInitFromUserParams(FileExportContextUserParam userParam) {
		}
	}
}

/*
 * Base class for these single-file exports, adding an export context, an optional pre-export data
 * operator and file-naming helpers to SingleFileExport. init looks up an operator from the user
 * parameter string and applies it to the data. It then runs canExport and throws any
 * CannotExportData it returns, so doExport only sees operated, accepted data. The context must be
 * set with setContext before canExport, the message helpers or the user-parameter wrappers are
 * used.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.gcfoperators.ExportOperatorEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRecComputedValue;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class GCFM_SingleFileExport
extends SingleFileExport {

	/**
	 * Reset by every init call; it is null when the user parameter names no operator, and
	 * didOperate reports that state.
	 */
	protected RawTrafficDataOperator
	operator;

	public static class TemplateNotFoundException
	extends FileNotFoundException {

		private static final long serialVersionUID = 1L;

		private TemplateNotFoundException() {
			super();
		}

		TemplateNotFoundException(File file) throws IOException {
			// Uses the canonical path when the file exists and the absolute path when it does not.
			super(file.exists() ? file.getCanonicalPath() : file.getAbsolutePath());
		}

	}
	
	protected void assertTemplateFound(File file) throws IOException {
		// A null file gives an exception with no message, and a missing file gives one carrying
		// its path.
		if (file == null) {
			throw new TemplateNotFoundException();
		}
		if (!file.exists()) {
			throw new TemplateNotFoundException(file);
		}
	}

	public String getDefaultTemplateFilename() {
		return null;
	}
	
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		// By default no user parameters are offered, and each call returns a new list.
		return new ArrayList<FileExportContextUserParam.FileExportParam>();
	}
	
	
	/**
	 * Thin, easy-to-remember wrapper.
	 */
	public List<Timeframe> getProjectTimeframes() {
		 return context.getProjectTimeframes();
	}
	
	/**
	 * Thin, easy-to-remember wrapper.
	 */
	protected FileExportContextUserParam getUserParam() {
		return context.getUserParam();
	}
	
	
	public final List<VehicleRecComputedValue>
	computedVehicleFields = new ArrayList<VehicleRecComputedValue>();

	private FileExportContext context;

	protected final boolean init(String userParam, RawTrafficDataPlusFilename data,
			RawTrafficDataHeader imputedHeader) throws Exception {

		// The operator runs before canExport, so the checks see the transformed data.
		operator = ExportOperatorEnum.getOperator(userParam);
		if (operator != null) {
			operator.operate(data.data);
		}
		
		CannotExportData cannotExport = canExport(data, imputedHeader);
		if (cannotExport != null) {
			// Refusal is signalled only by throwing, and a successful init always returns false.
			throw cannotExport;
		}
		return false;
	}

	protected boolean didOperate() {
		return operator != null;
	}

	public void setContext(FileExportContext c) {
		this.context = c;
	}
	public FileExportContext getContext() {
		return context;
	}

	/**
	 * Builds the name station, "_", extra, ".", extension. Station "S1" with extra "x" and
	 * extension "csv" gives "S1_x.csv", and both null gives ".csv". The underscore appears only
	 * when both parts are present.
	 */
	public static File newFile(File toDir, FileExportInfo caller, String stationID, String extra) throws Exception {
		StringBuilder
		fileName = new StringBuilder();
		if (stationID != null) {
			fileName.append(stationID);
		}
		if (extra != null) {
			if (fileName.length() > 0)
				fileName.append('_');
			fileName.append(extra);
		}
		
		fileName.append('.');
		fileName.append(caller.getExt());
		return SingleFileExport.newFile(toDir, fileName.toString());
	}
	
	public CannotExportData createCannotExportData(RawTrafficDataPlusFilename data,
			   int messageID, Object context) {
		// Looks up the message text by ID from the context's resources and passes the given
		// context object along with it.
		String
		  message = getContext().getResources().getErrorMessage(messageID);
		return createCannotExportData(message, context);
	}

	public CannotExportData headerDoesNotContainRequiredData(String field) {
		String
		   header = context.getResources().getErrorMessage(139);
		return createCannotExportData(header, field);
	}

}

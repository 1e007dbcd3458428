/*
 * Exports one traffic data set through a microstats template the user chooses, as HTML or
 * converted to PDF. getConfig reads the template, format and orientation parameters and loads a
 * MicroStatsReportConfig from the resolved template. doExport then takes the Excel path for
 * templates ending in xlsx and MicroStatTextFileParser otherwise. On the text path it copies the
 * template's CSS and JS files next to the output. When PDF is requested, the HTML is replaced by a
 * PDF. canExport requires that vehicle fields are being recorded.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProject;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.config.MicroStatsReportConfig;
import solvedex.gcfreader.exports.ExcelTagReader;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.reports.microstats.MicroStatFactory;
import solvedex.gcfreader.reports.microstats.MicroStatTagReader;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MicroStatsSingleFileExport extends GCFM_SingleFileExport {

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.html.name();
	}

	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.trafficreport;
	}

	public String getOrigin() {
		return null;
	}
	
	public String getId() {
		return "html_microstats";
	}

	public String getDescription() {
		return "CountBooks Microstats Template";
	}
	
	/**
	 * Offers three parameters: the template name; the output format, limited to html or pdf with
	 * html as the default; and an orientation switch labelled Portrait/Landscape that defaults to
	 * true.
	 */
	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		List<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
		result.add(new FileExportContextUserParam.FileExportParam("template", String.class, "Template name", null, true));
		result.add(FileExportContextUserParam.FileExportParam.createAsEnum("f", "Format", new WKFileExportFormatEnum[] {WKFileExportFormatEnum.html, WKFileExportFormatEnum.pdf}, WKFileExportFormatEnum.html));
		
		result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("orientation", "Output PDF orientation", "Portrait", "Landscape", true));
		return result;
	}
	
	public static class MicroStatsSingleFileExportOptions extends ExportOptions {
		public MicroStatsReportConfig config;
		public WKFileExportFormatEnum outputformat = WKFileExportFormatEnum.html; 
		public boolean portraitOrLandscape = true;
		
		@Override
		public void doInitFromUserParams(FileExportContextUserParam userParam) {
			try { this.outputformat = WKFileExportFormatEnum.valueOf(this.getFormat()); } catch (Exception e) {}
			try { this.portraitOrLandscape = userParam.getSwitch("orientation", portraitOrLandscape); } catch (Exception e) {}
			//this.config is built from "getTemplate()"
		}
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
		if (!data.header().VV.isRecording()) 
			return super.headerDoesNotContainRequiredData("VV");
		return null;
	}

	/**
	 * Throws CannotExportData when no template name was given. Otherwise the context resolves the
	 * name to a file, and the config is built from that file.
	 */
	public MicroStatsSingleFileExportOptions getConfig() throws SingleFileExport.CannotExportData {
		MicroStatsSingleFileExportOptions result = new MicroStatsSingleFileExportOptions();
		result.initFromUserParams(super.getUserParam());

		if (result.getTemplate() == null)
			throwCannotExport("Parameter not set", "template");
		File templateDir = super.getContext().getTemplateFile(result.getTemplate());

		{
			result.config = new MicroStatsReportConfig(templateDir);
		}
		return result; 
	}
	
	@Override
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		MicroStatsSingleFileExportOptions opts = this.getConfig();
		return this.doExport(data, opts, 0, toDir); 
	}
	
	/**
	 * opts.config must already be filled, as getConfig does. reportSequenceInBatch reaches only
	 * the text parser. The output is named after the input file name without its extension.
	 */
	public File doExport(RawTrafficDataPlusFilename data, MicroStatsSingleFileExportOptions opts, int reportSequenceInBatch, File toDir) throws Exception {
		assertTemplateFound(opts.config.index);
		File result = newFile(toDir, this, data.fileName.toStringNoExt(), null);
		
		// The template type is chosen by file name suffix: a name ending in xlsx goes to
		// parseExcel, and any other name goes to the text parser with the options' timeframe
		// filter.
		if (opts.config.index.getName().endsWith(WKFileExportFormatEnum.xlsx.name())) {
			parseExcel(data.data, this.getContext().getProject(), opts.config.index, result);
		} else {
			MicroStatTextFileParser parseText = new MicroStatTextFileParser(this.getContext().getProject());
			parseText.parse(reportSequenceInBatch, opts.config.contextVariables, opts.config.getVersion(), data.data, opts.getTimeframesAsVehicleFilter(), opts.config.index, result);

			// copy associated files
			copyIfExists(opts.config.css, result.getParentFile());
			copyIfExists(opts.config.js, result.getParentFile());
		}
		
		// For PDF, the intermediate HTML file is deleted and the converted file is returned in its
		// place.
		if (opts.outputformat == WKFileExportFormatEnum.pdf) {
			File f = super.getContext().convertHTMLToPDF(result, opts.portraitOrLandscape);
			result.delete();
			return f;
		} else {
			return result;
		}
	}
	
	/**
	 * Returns -1 when the source file does not exist; otherwise it returns the result of
	 * CopyUtils.copy. Any file with the same name in toDir is deleted before copying.
	 */
	private long copyIfExists(File fromFile, File toDir) throws IOException {
		if (!fromFile.exists())
			return -1;
		File toFile = new File(toDir, fromFile.getName());
		toFile.delete();
		return CopyUtils.copy(fromFile, toFile);
	}
	
	/**
	 * Follows the same order as the text path: all sheets are parsed so the reader registers their
	 * tags, every observation is fed with no filter, the report is computed, and the reader is
	 * switched to compute mode.
	 */
	private void parseExcel(RawTrafficData data, SolveDexProject project, File templateFile, File result) throws Exception {
		MicroStatFactory factory;
		factory = new MicroStatFactory(data.header, project);
		MicroStatTagReader reportTagFile = new MicroStatTagReader(factory, factory.getReport());

		ExcelTagReader reader = new ExcelTagReader(templateFile, reportTagFile);
		reader.parseAllSheets();

		// Load Excel processes data directly
		data.observations(null, factory.getReport());
		factory.getReport().compute();
		reportTagFile.setToCompute();
	}
}

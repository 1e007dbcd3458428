/*
 * Fills a tagged text template with computed micro statistics and writes the result to a file.
 * loadLines expands INCLUDE lines one level deep, reading the named files from the template's own
 * directory. parse runs the lines through TaggedFile twice: the first pass only registers tags
 * with the MicroStatTagReader, then observations are fed to the report and computed, and the
 * second pass, after setToCompute, produces the output lines. parseNoData makes a single pass with
 * a null data header and no observations.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProject;
import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.gcfreader.reports.microstats.MicroStatFactory;
import solvedex.gcfreader.reports.microstats.MicroStatTagReader;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

public class MicroStatTextFileParser {
	final SolveDexProject project;
	
	public MicroStatTextFileParser(SolveDexProject project) {
		this.project = project;
	}

	
	/**
	 * Included files are inserted verbatim, and INCLUDE lines inside them are not expanded. A
	 * template line whose tag has no page attribute is kept as ordinary text.
	 */
	private List<String> loadLines(File templateFile, MicroStatTagReader reportTagFile) throws IOException {
		List<String> allLines = new ArrayList<>();
		List<String> linesWithoutIncludes = com.vaultagemedia.apputils.CopyUtils.loadStrings(templateFile);
		for (String line : linesWithoutIncludes) {
			MicroStatTagReader.IncludedFileInfo included = this.getIncludedFileInfo(line, reportTagFile);
			if (included != null) {
				File includedFile = new File(templateFile.getParentFile(), included.pageName);
				List<String> includedLines = com.vaultagemedia.apputils.CopyUtils.loadStrings(includedFile);
				for (String incLine : includedLines) {
					allLines.add(incLine);
				}
			} else {
				allLines.add(line);
			}
		}
		return allLines;
	}

	/**
	 * The steps run in a fixed order: register tags, stream the filtered observations, compute,
	 * switch the reader, then render. The lines returned by the first parseTemplateStrings call
	 * are discarded.
	 */
	public void parse(int reportSequenceInBatch, Properties contextVariables, String templateVersion, RawTrafficData data, Predicate<VehicleRec> vehFilter, File templateFile, File result) throws IOException {
		MicroStatFactory factory = new MicroStatFactory(data.header, project);
		factory.getReport().getContext().templateVersion = templateVersion;
		factory.getReport().getContext().setAttributes(contextVariables);
		
		MicroStatTagReader reportTagFile = new MicroStatTagReader(factory, factory.getReport());

		reportTagFile.factory.getReport().getContext().reportSequenceInBatch = reportSequenceInBatch;
		
		List<String> allLines = loadLines(templateFile, reportTagFile);

		List<String> resultLines;

		// Load TaggedFile with tags but saving reportTagFile data 
		TaggedFile.parseTemplateStrings(allLines, reportTagFile);
		
		// parse data and send to reportTagFile
		data.observations(vehFilter, factory.getReport());
		// compute runs only after every observation that passes vehFilter has been fed to the
		// report.
		factory.getReport().compute();
		
		// use this to tags
		reportTagFile.setToCompute();
		// setToCompute switches the reader before this second pass, and the lines this pass
		// returns become the stored output.
		resultLines = TaggedFile.parseTemplateStrings(allLines, reportTagFile);
		
		CopyUtils.storeStrings(resultLines, result);
	}

	/**
	 * Makes one pass with no header, no observations and no setToCompute call, so the output is
	 * whatever the reader yields for the tags without data.
	 */
	public void parseNoData(Properties contextVariables, String templateVersion, File templateFile, File result) throws IOException {
		MicroStatFactory factory = new MicroStatFactory(null, project);
		factory.getReport().getContext().templateVersion = templateVersion;
		factory.getReport().getContext().setAttributes(contextVariables);
		
		MicroStatTagReader reportTagFile = new MicroStatTagReader(factory, factory.getReport());
		
		List<String> allLines = loadLines(templateFile, reportTagFile);

		List<String> resultLines;

		resultLines = TaggedFile.parseTemplateStrings(allLines, reportTagFile);
		
		CopyUtils.storeStrings(resultLines, result);
	}

	/**
	 * Does a line start with the reader's open tag followed by INCLUDE
	 * @param line
	 * @return included file info or null
	 */
	public MicroStatTagReader.IncludedFileInfo getIncludedFileInfo(String line, MicroStatTagReader reader) {
		// For example, if the open tag were {{, the prefix would be {{INCLUDE. One character after
		// the prefix is skipped by the +1, the rest is trimmed and cut at the close tag, and its
		// page attribute becomes the file name. The line must have at least one character after
		// INCLUDE.
		String openLine = reader.getOpenTag() + "INCLUDE";
		MicroStatTagReader.IncludedFileInfo result = null;
		if (!line.startsWith(openLine)) 
			return result;
		
		String extraData = line.substring(openLine.length() + 1).trim();
		int pos2 = extraData.indexOf(reader.getCloseTag());
		if (pos2 > -1)
			extraData = extraData.substring(0, pos2).trim();
		
		result = new MicroStatTagReader.IncludedFileInfo();
		TaggedFile.TagData tagData = TaggedFile.convertTagToData(extraData, reader.getSplitChar());
		result.pageName = tagData.getExtraDataAsXMLAttr("page");
		// Returns null when the tag has no page attribute, so loadLines keeps that line as text.
		if (result.pageName == null)
			return null;
		
		return result;
	}

}

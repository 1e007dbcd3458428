/*
 * Converts exported template report results into one delimited text table. doExec classifies the
 * input as a result directory, a single zip or a directory of zips. Each case loads MacroResultSet
 * objects from info.props, result.props and locs.props, then picks an exporter from the info
 * properties. That exporter writes a header line followed by data lines, which CopyUtils stores.
 * The shared context carries the delimiter and class count that exporters read, and some exporters
 * change it while they run.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.UnzipperFactory;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.DoublePredicate;
import java.util.function.UnaryOperator;

public class ConvertTrafficServerTemplateResults implements UnaryOperator<File> {
	public final MacroExportContext context=new MacroExportContext();
	/**
	 * Checked exceptions from doExec are wrapped in RuntimeException so the method fits
	 * UnaryOperator, while unchecked ones pass through unchanged; no progress callback is given.
	 */
	@Override public File apply(File input) {
		
		try {
			return doExec(input,null);
		} catch (Exception e) {
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e);
		}
	}

	public final File doExec(File input,DoublePredicate progress) throws Exception {
		// getInput tests dir before zip before zipdir, so a directory holding info.props counts as
		// a single result even if it also holds zips.
		TemplateResultsTypeOfInputEnum typeOfInput=TemplateResultsTypeOfInputEnum.getInput(input);
		if (typeOfInput==null)
			throw new RuntimeException("Unknown input type");
		
		switch (typeOfInput) {
			case dir: {
				List<String> lines =loadFromResultDir(input);
				if (lines==null) throw new RuntimeException("No result");
				// The output goes beside the input, for example results/run1 gives
				// results/run1.txt.
				File output=new File(input.getParentFile(),input.getName()+".txt");
				CopyUtils.storeStrings(lines, output);
				return output;
			}
			
			case zip: {
				MacroResultSet set=loadMacroResultSetFromZip(input);
				List<String> lines =loadFromMacroResultSet(set);
				if (lines==null) throw new RuntimeException("No result");
				File output=null;
				CopyUtils.storeStrings(lines, output);
				return output;
			}
			
			case zipdir: {
				return convertAllZipResults(input,progress);
				
			}
		}
		// Reached only if the switch gains no case for a new enum constant, since all three cases
		// return or throw.
		throw new RuntimeException();
		
	}

	/**
	 * Sets the same values as the MacroExportContext field defaults.
	 */
	public ConvertTrafficServerTemplateResults() {
		context.maxClasses=14;
		context.DELIM='\t';
	}

	public File convertAllZipResults(File zipdir,DoublePredicate progress) throws Exception {
		File outputFile=new File(zipdir.getParentFile(),zipdir.getName()+".txt");
		List<String> lines=new ArrayList<>();
		MacroResultExporterEnum report=null;
		List<MacroResultSet> sets=loadMacroResultSetFromZipDir(zipdir);
		int count=0;
		double total=sets.size();
		for (MacroResultSet s:sets) {
			// The exporter and header come from the first set after sorting, and every later set
			// is exported with that same exporter.
			if (report==null) {
				report=MacroResultExporterEnum.getConverter(s.infoProps);
				lines.add(report.getResultHeader(context));
			}
			report.exportResults(s, context,lines);
			count++;
			if (progress!=null) {
				// Progress is the fraction done, for example 3 of 4 sets gives 0.75; a false
				// answer stops early, returns null and writes no file.
				boolean shouldContinue=progress.test(count/total);
				if (!shouldContinue) return null;
			}
		}
		
		CopyUtils.storeStrings(lines, outputFile);
		return outputFile;
	}

	public MacroResultSet loadMacroResultSetFromZip(File inputZip) throws Exception {
		// Drops the last four characters, the ".zip", so a.zip is unpacked into a sibling
		// directory a; the mkdir result is ignored, so an existing directory is reused.
		File outputDir=new File(inputZip.getParentFile(),inputZip.getName().substring(0, inputZip.getName().length()-4));
		outputDir.mkdir();
		UnzipperFactory.zip.unzipTo(inputZip, outputDir);
		return loadMacroResult(outputDir);
	}

	public List<MacroResultSet> loadMacroResultSetFromZipDir(File zipdir) throws Exception {
		List<MacroResultSet> result=new ArrayList<>();
		for (File f:zipdir.listFiles()) {
			if (f.isFile()) {
				if (f.getName().endsWith(".zip")) {
					MacroResultSet set=loadMacroResultSetFromZip(f);
					result.add(set);
				}
			}
		}
		// Sorts by result description through MacroResultSet.compareTo, so output rows follow
		// description order rather than directory listing order.
		Collections.sort(result);
		return result;
	}

	
	private List<LocProps> loadLocProps(File locsPropsFile) throws Exception {
		List<String> locsProps=CopyUtils.loadStrings(locsPropsFile);
		List<LocProps> result=new ArrayList<>();
		// Starts at 1 to skip the first line of locs.props.
		for (int i=1;i<locsProps.size();i++)
			result.add(LocProps.fromString(locsProps.get(i)));
		return result;
	}


	private ResultProps loadResultProps(File f) throws Exception {
		Properties props=CopyUtils.loadProperties(f);
		ResultProps result=new ResultProps();
		result.combineresults=Boolean.parseBoolean(props.getProperty("combineresults"));
		result.datestart=props.getProperty("datestart");
		result.dateend=props.getProperty("dateend");
		// The site group is read from the key with a leading underscore.
		result.sitegroup=props.getProperty("_sitegroup");
		result.description=props.getProperty("description");
		return result;

	}


	private InfoProps loadInfoProps(File f) throws Exception {
		Properties props=CopyUtils.loadProperties(f);
		InfoProps result=new InfoProps();
		result.name=props.getProperty("name");
		result.definition=props.getProperty("definition");
		result.macroreport=props.getProperty("macroreport");
		return result;
	}


	private MacroResultSet loadMacroResult(File dir) throws Exception {
		MacroResultSet macroresult=new MacroResultSet();
		macroresult.dir=dir;
		macroresult.locsProps=loadLocProps(new File(dir,"locs.props"));
		macroresult.resultProps=loadResultProps(new File(dir,"result.props"));
		macroresult.infoProps=loadInfoProps(new File(dir,"info.props"));
		return macroresult;
	}
	
	public List<String> loadFromResultDir(File inputDir) throws Exception {
		MacroResultSet set=loadMacroResult(inputDir);
		return loadFromMacroResultSet(set);
	}

	/**
	 * Returns null when no exporter matches, which doExec turns into a "No result" error.
	 */
	public List<String> loadFromMacroResultSet(MacroResultSet set) throws Exception {
		MacroResultExporterEnum report=MacroResultExporterEnum.getConverter(set.infoProps);
		if (report==null) {
			return null;
		}
		List<String> lines=new ArrayList<>();
		lines.add(report.getResultHeader(context));
		report.exportResults(set, context,lines);
		return lines;
	}

	/**
	 * Works like loadFromResultDir but prints the lines to the stream, and returns silently when
	 * no exporter matches.
	 */
	public void testLoadTrafficServer(File dir,PrintStream out) throws Exception {
		MacroResultSet macroresult=loadMacroResult(dir);
		MacroResultExporterEnum e=MacroResultExporterEnum.getConverter(macroresult.infoProps);
		if (e==null) return;
		List<String> lines=new ArrayList<>();
		lines.add(e.getResultHeader(context));
		e.exportResults(macroresult, context, lines);
		for (String line:lines)
			out.println(line);
	}
}

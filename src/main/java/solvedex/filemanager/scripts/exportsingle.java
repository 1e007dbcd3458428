/*
 * Exports traffic data files from a project, or from a given input path, through a keyed exporter,
 * and can then concatenate the results into one file or one file per station and optionally zip
 * that. doExec first gathers the sorted list of .txt files, decodes each one and feeds it to
 * ExportOneFileImpl. That receiver filters by selector, exports, renames by the chosen naming
 * strategy and records outputs per station ID. A MergeStrategy then reads those recorded outputs,
 * writes merged text and deletes the per-file outputs.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.Zipper;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.gcfselectors.GCFileSelector;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Exports GCFs from a project
 * 
 * Allows exporting to a single or multiple files
 * Allows concatenating exported files
 *  */
public class exportsingle extends GCFMScriptedCommand {
	public exportsingle(){
		super.setDescription(true, true, "Export to a supported file format");
	}
	@Override
	public void setTypicalParams(TypicalParams params) {
		params.add("key", "See the full list in ExportDataTypes");
		params.add("formatparam").setOptional();	
		params.addPath("directory", "Destination directory. If not set, use the project's export directory").setOptional();	
		params.add("selectorid", "Determines which files in the project are exported").setOptional();	
		params.addEnum("outputfilenaming", "This indicates the format of the output file name. Note the directory is set using the 'directory' parameter", OutputFileNamingStrategy.values()).setOptional();
		
		params.addPath("mergefile", "Full path to a file which acts as a 'merge' file. All outputs will be concatenated to this file. This only works on text files");	
		params.addPath("zipto", "If mergefile is set, then also zip to this destination").setOptional();	
		params.addPath("mergedir", "Full path to a directory which will contain merged files. Each station's output files will be concatenated to files in this directory. This only works on text files");	
		params.addPath("input", "Full path to a directory containing GCF files, or a GCF file. If set, this will be used instead of the project directory").setOptional();	
	}
	/**
	 * Turns each metadata entry reported by the project's counts iteration into a file under the
	 * key files' bound directory, adding it to the caller's set.
	 */
	static class GetRawFiles implements RawTrafficDataHeaderReceiver {
		private final KeyProjectFiles keyProjectFiles;
		private final Set<File> result;
		GetRawFiles(KeyProjectFiles keyProjectFiles, Set<File> result) {
			this.keyProjectFiles = keyProjectFiles;
			this.result = result;
		}
		@Override
		public boolean onStart(int numberOfFiles) {
			return true;
		}
		@Override
		public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
			File rawFile = new File(keyProjectFiles.getBoundDir(), file.fileName.toString());
			result.add(rawFile);
			return RawTrafficDataHeaderReceiver.ReceiveResponse.normal;
		}		
	}
	/**
	 * Resolves an input path to the files in it whose names end with the given extension, compared
	 * case-insensitively.
	 */
	static class GetFilesFromInputString implements Function<String,Set<File>> {
		private final GCFMScriptedCommandContext context;
		private final String EXT_LOWERCASE;		
		/**
		 * Subdirectories are searched recursively only when this is set to true before calling get
		 * or apply.
		 */
		public boolean useSubdirectories = false;
		GetFilesFromInputString(GCFMScriptedCommandContext context, String ext) {
			this.context = context;
			EXT_LOWERCASE = ext.toLowerCase();
		}
		@Override
		public Set<File> apply(String inputURI) {
			try {
				// Checked exceptions are wrapped in RuntimeException so the class can serve as a
				// Function.
				return get(inputURI);
			} catch (Exception ee) {throw new RuntimeException(ee);}	
		}
		public Set<File> get(String inputURI) throws Exception {
			Set<File> result = new HashSet<File>();
			File src = context.getEngine().getNewFileBuilder().newFile(inputURI);	
			// A missing path yields an empty set, and an existing file whose name has the wrong
			// extension is skipped too.
			if (src.exists()) {
				if (src.isDirectory()) {
					getFromDirectory(src,result);
				} else if (src.getName().toLowerCase().endsWith(EXT_LOWERCASE)) {
					result.add(src);
				}				
			}
			return result;
		}
		private void getFromDirectory(File src, Set<File> result) {
			for (File rawFile: src.listFiles()) {
				if (rawFile.isFile()) {
					if (rawFile.getName().toLowerCase().endsWith(EXT_LOWERCASE)) result.add(rawFile);					
				} else {
					if (useSubdirectories) getFromDirectory(rawFile, result);
				}		            			            
			}	
		}
		
	}
	protected static Set<File> getFilesFromInputString(String inputURI, String ext, boolean useSubdirectories, GCFMScriptedCommandContext context) throws Exception {
		GetFilesFromInputString getter = new GetFilesFromInputString(context, ext);
		return getter.apply(inputURI);		
	}
	/**
	 * Gathers the distinct input files and sorts them so they are exported, numbered and merged in
	 * a stable order.
	 */
	private List<File> getFilesToLoad(GCFMScriptedCommandContext context, GCFileManagerCurrentProject currentProject, String inputURI) throws Exception {
		final String GC_EXT = ".txt";
		Set<File> files = new HashSet<File>();
		
		// An explicit input path replaces the project's own raw file list entirely.
		if (inputURI != null) {
			Set<File> f = getFilesFromInputString(inputURI,".txt",false,context);
			files.addAll(f);
		} else {
			currentProject.counts().iterateRawCountMetaData(new GetRawFiles(context.getCurrentProject().getKeyFiles(), files));
		}
		ArrayList<File> result = new ArrayList<File>();
		result.addAll(files);
		Collections.sort(result);
		return result;
	}
	@Override
	public Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		String mergeFile = context.substituteString(params, "mergefile");
		String mergeDir = context.substituteString(params, "mergedir");
		String inputURI =  context.substituteString(params, "input");
		String selectorid =  context.substituteString(params,"selectorid");
		String destDir = context.substituteString(params, "directory");
		OutputFileNamingStrategy destFilename = OutputFileNamingStrategy.fromID(context.substituteString(params,"outputfilenaming"));
		String zipto =  context.substituteString(params, "zipto");
		String key = context.substituteString(params, "key");
		String userParam = context.substituteString(params, "formatparam");
		// The receiver's selector starts out empty, and its destination folder is created here
		// when a directory parameter is given.
		ExportOneFileImpl receiver = new ExportOneFileImpl(context.uiService,key,userParam,destDir, destFilename,context.newPDFOperator());
		GCFileManagerCurrentProject currentProject = context.getCurrentProject();
		// Loads the named selector's rules into the receiver's selector, so that later receive
		// calls can skip files that do not match.
		if (selectorid!=null)  currentProject.getFileSelector(selectorid, receiver.selector);
		List<File> filesToLoad = getFilesToLoad(context,currentProject,inputURI);
		// Nothing is exported or merged when no input files are found, and the command returns
		// null.
		if (filesToLoad.size()==0) return null;
		// onStart must come before any receive call, because progress divides by the file total
		// stored here.
		receiver.onStart(filesToLoad.size());
		for (File rawFile:filesToLoad) {
			// Each file is decoded in full before it is handed to the receiver; a decode failure
			// here propagates out of doExec, not into the receiver's failure count.
			RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
			RawTrafficDataPlusFilenameAndTags file = new RawTrafficDataPlusFilenameAndTags(rtd,rawFile);
			RawTrafficDataHeaderReceiver.ReceiveResponse response = receiver.receive(file);
			// Stopping early skips merging and zipping, leaving any exported files where they are.
			if (response==RawTrafficDataHeaderReceiver.ReceiveResponse.exit) return null;
		}		
		File result = null;
		MergeStrategy mergeStrategy = MergeStrategy.none;
		// mergefile takes precedence over mergedir if both are set.
		if (mergeFile != null) {
			mergeStrategy = MergeStrategy.mergeto1;
			mergeFile = mergeFile.replace('\\', '/');
			// Only a slash past the first character counts as a path: "out/all.txt" is used as
			// given, while "all.txt" or "/all.txt" resolves against the destination folder, or
			// stays relative when that folder is null.
			if (mergeFile.lastIndexOf('/') > 0) {result = new File(mergeFile);}
			else {result = new File(receiver.preferDestFolder,mergeFile);}			
		} else if (mergeDir != null) {
			mergeStrategy = MergeStrategy.mergestations;
			mergeDir = mergeDir.replace('\\', '/');
			result = new File(mergeDir);
			// Only the last directory level is created.
			result.mkdir();
		}
		if (mergeStrategy!=MergeStrategy.none) {
			mergeStrategy.exec(receiver,result);
			if (zipto!=null) {
				File destZipFile = new File(zipto);
				// Any earlier zip at the destination is deleted first; for mergestations the
				// zipped entry is the merge directory itself.
				if (destZipFile.getParentFile() != null) destZipFile.getParentFile().mkdirs();
				destZipFile.delete();
				Zipper.zip(new File[] {result}, destZipFile);
				result = destZipFile;
			}
			// The returned value is the merged file or directory, or the zip when zipto is set.
			return result;
		}
		return null;
	}
	/**
	 * Exports one decoded file per receive call and keeps counts of ignored, failed and exported
	 * files to report progress.
	 */
	static class ExportOneFileImpl implements RawTrafficDataHeaderReceiver {
		private final File preferDestFolder;
		private final OutputFileNamingStrategy preferDestFilenaming;
		private final String exportKey;
		private final String userParam;
		private final GCFMScriptedCommandContextUIService gcfm;
		private final long projectID;
		private int files_total;
		private int files_ignored;
		private int files_failed;
		
		public final GCFileSelector selector;
		/**
		 * Output files keyed by station ID; sets keep a file out of the count if the same path is
		 * recorded twice.
		 */
		private final Map<String,Set<File>> outputs;
		private BiFunction<File,Boolean,File> pdf;
		
		/**
		 * Flattens all stations' outputs into one sorted list, which sets the order in which
		 * mergeto1 concatenates them.
		 */
		public List<File> getAllOutputs() {
			ArrayList<File> result = new ArrayList<File>();
			for (Set<File> files: outputs.values()) result.addAll(files);
			Collections.sort(result);
			return result;
		}
		public Collection<String> getStationsIDs() {return outputs.keySet();}
		public Collection<File> getOutputs(String stationID) {return outputs.get(stationID);}
		
		private ExportOneFileImpl(GCFMScriptedCommandContextUIService gcfm, String exkey, String userParam, String destDirectory, OutputFileNamingStrategy destFilename, BiFunction<File, Boolean, File> pdf) {
			this.gcfm = gcfm;
			this.projectID = gcfm.getCurrentProjectID();
			this.exportKey = exkey;
			this.userParam = userParam;
			if (destDirectory != null) {
				this.preferDestFolder = new File(destDirectory);
				preferDestFolder.mkdir();
			} else {this.preferDestFolder = null;}
			this.preferDestFilenaming = destFilename;			
			this.outputs = new HashMap<String,Set<File>>();		
			this.selector = new GCFileSelector(null);
			this.pdf = pdf;
		}
		@Override
		public boolean onStart(int numberOfFiles) {
			files_total = numberOfFiles;
			return true;
		}
		@Override
		public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
			// Files that the selector rejects still count toward progress through files_ignored.
			if (!selector.matchesOR(file)) {
				files_ignored++;
				return ReceiveResponse.normal;
			}
			try {
				GCFileManagerCurrentProject p = gcfm.getCurrentProject();
				GCFReaderExporter exporter = gcfm.getEngine().newExporter(
						projectID, 
						exportKey, 
						userParam,						
						p != null?p.getPs().timeframes().getTimeframes():null,				
						preferDestFolder, 
						null, 		
						gcfm.getCommandCallback().getFeedback(),
						gcfm.getCommandCallback().getProgress());
				exporter.setExternalConnections(null, pdf);
				File result = exporter.exportSingle(file);
				// The index is one more than the outputs recorded so far, so the first exported
				// file gets 1, the next 2, and so on.
				final File newFile = preferDestFilenaming.rename(
						1 + files_completed(),
						file.fileName.toString(),
						result
						); 
				Set<File> s = outputs.get(file.getStationID());
				if (s==null) {s = new HashSet<File>(); outputs.put(file.getStationID(),s);}
				s.add(newFile);
				// The progress callback gets files seen over the total; with 4 files and 1 ignored
				// and 1 exported so far it gets 0.5, and a false result stops the export.
				boolean cont = gcfm.getCommandCallback().getProgress().test(fractionCompleted());
				if (!cont) return ReceiveResponse.exit;
			} catch (Exception ex) {
				// On failure the feedback callback gets the file name and then the exception; a
				// false reply or an exception from the callback ends the whole run with exit.
				files_failed++;
				try {
					gcfm.getCommandCallback().getFeedback().test(file.fileName);
					boolean cont = gcfm.getCommandCallback().getFeedback().test(ex);
					if (!cont) throw new Exception();// Break
				} catch (Exception e) {return ReceiveResponse.exit;}				
			}
			return ReceiveResponse.normal;
		}
		public int files_completed() {
			int result = 0;
			for (Set<File>f: outputs.values()) result += f.size(); 
			return result;
		}
		/**
		 * Counts every file handled so far, whether it was exported, skipped or failed.
		 */
		public int files_seen() {return files_ignored+files_failed+files_completed();}
		public double fractionCompleted() { return ((double)files_seen()/(double)files_total);}		
	}
	
	enum MergeStrategy {
		none {
			@Override
			public void exec(ExportOneFileImpl exec, File result) throws Exception {
				// DO NOTHING					
			}			
		},
		/**
		 * Concatenates every output into one file, then deletes the inputs.
		 */
		mergeto1 {
			@Override
			public void exec(ExportOneFileImpl exec, File output) throws Exception {					
				Iterable<File> filesToProcess = exec.getAllOutputs();
				merge(filesToProcess,output);
				for (File inFile: filesToProcess) {inFile.delete();}					
			}							
		},
		mergestations {
			@Override
			public void exec(ExportOneFileImpl exec, File outputDir) throws Exception {
				for (String stationID: exec.getStationsIDs()) {
					// Each station's merged file is named after its station ID alone, with no
					// extension.
					File output = new File(outputDir,stationID);
					merge(exec.getOutputs(stationID),output);					
				}
				for (File inFile: exec.getAllOutputs()) {inFile.delete();}					
			}					
		};
		protected void merge(Iterable<File> filesToProcess, File output) throws Exception {
			// Deleting first means the merge overwrites an earlier merge rather than appending;
			// the writer is closed even when a copy fails.
			output.delete();
			PrintWriter out = new PrintWriter(output);
			try {
				for (File inFile: filesToProcess) {
					CopyUtils.copyAsText(inFile,out);
				}			
			} finally {out.close();}			
		}
		public abstract void exec(ExportOneFileImpl exec, File output) throws Exception;
		
		};
	
	enum OutputFileNamingStrategy implements IdDesc {
		none("Make no change to the file name") {
			@Override
			public File rename(int useIndex, String srcTxtFile, File existing) {return existing;				
			}
		},
		prepend_index("Prepends a unique number to ensure output files do not overwrite each other. This is the default") {
			@Override
			public File rename(int useIndex, String srcTxtFile, File existing) {
				// With index 3, "out.csv" becomes "3.out.csv".
				String newFilename = useIndex+"."+existing.getName();
				return rename(existing,newFilename);
			}
		},
		change_extension("Change the extension of the input file") {
			@Override
			public File rename(int useIndex, String srcTxtFile, File existing) {
				int extPos = existing.getName().lastIndexOf('.'); 
				// Output names without a dot are left unchanged.
				if (extPos == -1) return existing;
				String newext = existing.getName().substring(extPos+1); //EG TXT
				extPos = srcTxtFile.lastIndexOf('.'); 
				// With output "a.csv" and source "11605800.txt" the result is "11605800.csv"; a
				// source name without a dot yields just "csv".
				String newFilename = srcTxtFile.substring(0,extPos+1)+newext; // 11605800.txt
				return rename(existing,newFilename);
			}
		},
		add_extension("Add an extension to the input file") {
			@Override
			public File rename(int useIndex, String srcTxtFile, File existing) {
				int extPos = existing.getName().lastIndexOf('.'); 
				if (extPos == -1) return existing;
				String newext = existing.getName().substring(extPos+1); //EG TXT
				// With output "a.csv" and source "11605800.txt" the result is "11605800.txt.csv".
				String newFilename = srcTxtFile+"."+newext; // 11605800.txt
				return rename(existing,newFilename);
			}
		},
		number_sequence("Each output file is a sequential number") {
			@Override
			public File rename(int useIndex, String srcTxtFile, File existing) {
				// The number replaces the whole name, so the output's extension is dropped.
				String newFilename = Integer.toString(useIndex); 
				return rename(existing,newFilename);
			}
		},
	;
		private final String desc;
		OutputFileNamingStrategy(String d) {desc = d;}
		/**
		 * Renames within the same directory, removing any file already at the new name; it returns
		 * the new path without checking the result of renameTo.
		 */
		protected File rename(File existing, String newFilename) {			
			File newFile = new File(existing.getParentFile(),newFilename);
			if (newFile.equals(existing)) return existing;
			newFile.delete();
			existing.renameTo(newFile);
			return newFile;
		}
		@Override
		public String getId() {
			return name();
		}
		@Override
		public String getDescription() {
			return desc;
		}
		protected abstract File rename(int useIndex, String srcTxtFile, File existing);
		public static OutputFileNamingStrategy fromID(String id) {
			try {
				// IDs are matched case-insensitively; a null or unknown ID falls back to
				// prepend_index.
				return OutputFileNamingStrategy.valueOf(id.toLowerCase());
			} catch (Exception e) {return prepend_index;}
		}
	}
}

/*
 * Wraps HTTP calls to the relay's synchgcfm endpoints as action objects: each builds a path under
 * the relay service URL, then fetches JSON, downloads a file or sends a POST. The outer object is
 * built with the application engine and creates one instance of each concrete action. Each action
 * keeps a reference back to it, so it can reach the engine, the filename fixer and its sibling
 * actions. Callers fill a SynchGCFMWithRelayParams and call execute on the action they want. The
 * listing actions parse JSON into sorted lists, and the download actions write under
 * toDir/counterTypeID after a path check. SearchOneFile chains a search download into a
 * waiting-file or claimed-file download.
 */
package solvedex.filemanager.newproject.axletubeconverters;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.domod.FixFilenameInURIOperator;
import solvedex.gcfreader.Downloader;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.relay.io.gcfm.DirectoryFileStates;
import solvedex.relay.io.gcfm.GCFMCounterTypeInfo;
import solvedex.relay.io.gcfm.GCFMRawFileAssetInfo;
import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.receiving.TrackRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.UnaryOperator;

public class SynchGCFMWithRelay {
	/**
	 * Application engine that supplies the relay config, a new Downloader for each request and the
	 * web loader used for posts.
	 */
	private final GCFReaderApplication engine;
	
	/**
	 * Applied to file names in the claim and search paths; the get-file actions put file_name into
	 * the path unchanged.
	 */
	private UnaryOperator<String> fixFilename = new FixFilenameInURIOperator();
	
	public final GetAllAssets getallassets;
	public final GetAllWaitingFiles getallwaitingfiles;
	public final ClaimWaitingFile claimwaitingfile;	
	public final GetWaitingFile getwaitingfile;
	public final GetClaimedFile getclaimedfile;
	public final SearchOneFile searchonefile;
	
	/**
	 * Each action receives this instance so it can use the engine and the fixer; SearchOneFile
	 * depends on getclaimedfile and getwaitingfile being set here.
	 */
	SynchGCFMWithRelay(GCFReaderApplication gcfm) {
		this.engine = gcfm;
		
		this.getallassets = new GetAllAssets(this);
		this.getallwaitingfiles = new GetAllWaitingFiles(this);
		this.claimwaitingfile = new ClaimWaitingFile(this);
		this.getwaitingfile = new GetWaitingFile(this);
		this.getclaimedfile = new GetClaimedFile(this);
		this.searchonefile = new SearchOneFile(this);
	}
	
	/**
	 * Resolves both paths canonically, so .. segments and symbolic links are followed, and rejects
	 * a target that equals the base or lies outside it. A null base means the current working
	 * directory. Returns the original, uncanonicalised file. For example, base /d with name ../x
	 * resolves to /x and throws.
	 */
	private static File requireInsideDir(File baseDir, File file) throws IOException {
		File base = (baseDir != null ? baseDir : new File("")).getCanonicalFile();
		File target = file.getCanonicalFile();
		if(target.equals(base) || !target.toPath().startsWith(base.toPath()))
			throw new IOException("File name resolves outside of the download directory: "+file);
		return file;
	}
 	
	abstract static class _SynchGCFMRawFilesAction<T> {
		final SynchGCFMWithRelay parent;
		_SynchGCFMRawFilesAction(SynchGCFMWithRelay p) {
			parent = p;
		}
		/* straight up url */
		private String toUrl(String urlExtra) {
			// Every action path is appended after the relay URL; for example, orgID 42 for
			// GetAllAssets gives <relay URL>/synchgcfm/42/getallassets.
			String relay = parent.engine.config.getRelayService().getWKRelayService().URL;
			return relay+"/synchgcfm/"+urlExtra;
		}
		
		protected Map getJSONObject(String urlExtra) throws Exception {
			String url = toUrl(urlExtra);
			return parent.engine.newDownloader().getJSONObject(url, null, -1);
		}
		
		protected List getJSONArray(String urlExtra) throws Exception {
			String url = toUrl(urlExtra);	
			return parent.engine.newDownloader().getJSONArray(url, null);
		}
		
		protected File getFile(String urlExtra, File toFile) throws Exception {
			String url = toUrl(urlExtra);
			// Downloads with a 10000 ms timeout and refuses to overwrite a file that already
			// exists at toFile.
			Downloader.DownloadResult result = parent.engine.newDownloader().download(
					url, 10000, //timeoutms 
					toFile, Downloader.TreatToFile.filepath, 
					true); //failIfExists
			// Three outcomes: the saved file, the downloader's error rethrown, or null when
			// neither is set.
			if(result.hasResult()) {
				return result.saveToFilename;
			}
			else if(result.error!=null)
				throw result.error;
			else 
				return null;
		}
		
		public TrackRequest.OperationResult postAndReturnOperationResult(String urlExtra) throws Exception {
			InputStream in = postAndReturnJSONStream(urlExtra);
			// The stream is closed even if converting the message throws.
			try {
				return TrackRequest.convertMessage(in);
			} finally { in.close(); }
		}
		
		public InputStream postAndReturnJSONStream(String urlExtra) throws Exception {
			String url = toUrl(urlExtra);
			// The POST carries no form parameters, headers or cookies, so all request data is in
			// the path; read and connect timeouts are 10 seconds each.
			Properties params = new Properties();
			Map<String,String> headerParams = null;
			Properties cookies = null; 
			int readTimeoutSecs = 10; int connectTimeoutSecs = 10;
			return parent.engine.getWebLoader().simplePost(
					url, params, headerParams, cookies, readTimeoutSecs, connectTimeoutSecs); 
		}
		
		/**
		 * Subclasses build the path that follows /synchgcfm/; doFixFilename says whether file_name
		 * goes through fixFilename, and some subclasses ignore it.
		 */
		public abstract String toUrl(SynchGCFMWithRelayParams params, boolean doFixFilename) throws Exception;
		public abstract T execute(SynchGCFMWithRelayParams params) throws Exception;
	}

	static class GetAllAssets extends _SynchGCFMRawFilesAction<List<GCFMRawFileAssetInfo>> {
		GetAllAssets(SynchGCFMWithRelay p) {
			super(p);
		}
		
		@Override
		public String toUrl(SynchGCFMWithRelayParams params, boolean doFixFilename) {
			return params.orgID+"/getallassets";
		}
		
		@Override
		public List<GCFMRawFileAssetInfo> execute(SynchGCFMWithRelayParams params) throws Exception {
			List<GCFMRawFileAssetInfo> result = new ArrayList<GCFMRawFileAssetInfo>();
			// Expects a JSON array of objects, each with a string id and a countertypes object
			// keyed by counter-type id.
			List assets = getJSONArray(toUrl(params, false));
			for(Object e : assets) {
				Map assetentry = (Map)e;
				
				GCFMRawFileAssetInfo ai = new GCFMRawFileAssetInfo((String) assetentry.get("id"));
				Map countertypes = (Map) assetentry.get("countertypes");			
				
				for(Object e2 : countertypes.entrySet()) {	
					Map.Entry countertype = (Map.Entry) e2;
					String ctID = (String)countertype.getKey();
					GCFMCounterTypeInfo ct = ai.getCounterTypeInfo(ctID,true);
					Map countOfFiles = (Map)countertype.getValue();
					
					// Each counter-type value holds an unclaimed and a claimed entry; a missing
					// entry leaves that state untouched.
					applyDirectoryFileState(countOfFiles.get("unclaimed"), ct.unclaimed);
					applyDirectoryFileState(countOfFiles.get("claimed"), ct.claimed);
				}
				result.add(ai);
			}			
			// Sorted by the natural order of GCFMRawFileAssetInfo, so the result does not follow
			// the server's order.
			Collections.sort(result);
			return result;
		}
		
		/**
		 * Accepts a bare count (for example, 5 sets count to 5) or an object with count, SR_start
		 * and SR_end, which sets count and passes the two longs to set. Other types are ignored.
		 */
		private void applyDirectoryFileState(Object o, DirectoryFileStates target) {
			if(o==null) return;
			else if(o instanceof Number) {
				target.count = ((Number)o).intValue();
			}
			else if(o instanceof Map) {
				Map m = (Map)o;
				target.count = ((Number)m.get("count")).intValue();
				target.set(((Number)m.get("SR_start")).longValue(),
						((Number)m.get("SR_end")).longValue());
			}
		}
	}
	
	
	static class GetAllWaitingFiles extends _SynchGCFMRawFilesAction<List<ContentDataFile>> {
		GetAllWaitingFiles(SynchGCFMWithRelay p) {
			super(p);
		}
		
		@Override
		public String toUrl(SynchGCFMWithRelayParams params, boolean doFixFilename) {
			// For example, orgID 42, assetID A1 and counterTypeID c give
			// 42/getallwaitingfiles/A1/c.
			return params.orgID+"/getallwaitingfiles"
					+ "/"+params.assetID
					+ "/"+params.counterTypeID;
		}
		
		@Override
		public List<ContentDataFile> execute(SynchGCFMWithRelayParams params) throws Exception {
			List<ContentDataFile> result = new ArrayList<ContentDataFile>();
			// The response is a JSON object whose files array holds one entry per file, each
			// parsed by TrackRequest.
			Map filesInCounterType = getJSONObject(toUrl(params, false));
			
			List files = (List) filesInCounterType.get("files");
			for(Object f : files)
				result.add(toContentDataFile((Map)f));
			Collections.sort(result);
			return result;			
		}
		
		private ContentDataFile toContentDataFile(Map file) {
			return TrackRequest.parseContentDataFile_SimpleJson(file);
		}		
	}
	
	
	static class ClaimWaitingFile extends _SynchGCFMRawFilesAction<TrackRequest.OperationResult> {
		ClaimWaitingFile(SynchGCFMWithRelay p) {
			super(p);
		}
		
		@Override
		public String toUrl(SynchGCFMWithRelayParams params, boolean doFixFilename) throws Exception {
			StringBuilder result = new StringBuilder();
			result.append(params.orgID);
			result.append('/');
			result.append("claimwaitingfile");
			result.append('/');
			result.append(Nullifier.notNull(params.assetID));
			result.append('/');
			result.append(params.counterTypeID);
			result.append('/');

			// execute passes true here, so a claim uses the fixed file name in the path.
			if(doFixFilename)
				result.append(parent.fixFilename.apply(params.file_name));
			else
				result.append(params.file_name);
			return result.toString();
		}
		
		@Override
		public TrackRequest.OperationResult execute(SynchGCFMWithRelayParams inputs) throws Exception {
			// Claiming is a POST, and its JSON reply is turned into an OperationResult.
			return super.postAndReturnOperationResult(toUrl(inputs, true));
		}

	}
	
	abstract static class GetClaimedOrWaitingFile extends _SynchGCFMRawFilesAction<File> {
		/**
		 * Path segment after orgID that selects the endpoint, either getwaitingfile or
		 * getclaimedfile.
		 */
		private final String actionID;
		GetClaimedOrWaitingFile(SynchGCFMWithRelay p, String actionID) {
			super(p);
			this.actionID = actionID;
		}
		
		@Override
		public String toUrl(SynchGCFMWithRelayParams params, boolean doFixFilename) throws Exception {
			StringBuilder result = new StringBuilder();
			result.append(params.orgID);
			result.append('/');
			result.append(actionID);
			result.append('/');
			result.append(Nullifier.notNull(params.assetID));
			result.append('/');
			result.append(params.counterTypeID);
			result.append('/');
			if(doFixFilename)
				result.append(parent.fixFilename.apply(params.file_name));
			else
				result.append(params.file_name);
			return result.toString();
		}

		@Override
		public File execute(SynchGCFMWithRelayParams inputs) throws Exception {
			// The target is toDir/counterTypeID/file_name, and it is checked to stay inside toDir
			// before any directory is created.
			File toFile = requireInsideDir(inputs.toDir,
					new File(new File(inputs.toDir, inputs.counterTypeID), inputs.file_name));
			// mkdir creates only the counter-type folder, not missing ancestors, and its result is
			// not checked.
			toFile.getParentFile().mkdir();
			// The file name goes into the path without fixFilename.
			return super.getFile(toUrl(inputs,false), toFile);
		}
	}
	static class GetWaitingFile extends GetClaimedOrWaitingFile {
		GetWaitingFile(SynchGCFMWithRelay p) {
			super(p, "getwaitingfile");
		}
	}
	static class GetClaimedFile extends GetClaimedOrWaitingFile {
		GetClaimedFile(SynchGCFMWithRelay p) {
			super(p, "getclaimedfile");
		}
	}
	
	/**
	 * Searches for one file and downloads it as either a waiting or a claimed file.
	 */
	static class SearchOneFile extends _SynchGCFMRawFilesAction<File> {
		SearchOneFile(SynchGCFMWithRelay p) {
			super(p);
		}
		
		@Override
		public String toUrl(SynchGCFMWithRelayParams params, boolean doFixFilename) throws Exception {
			// Always applies fixFilename, whatever doFixFilename says.
			return params.orgID
					+ "/searchonefile"
					+ "/"+Nullifier.notNull(params.assetID)
					+ "/"+params.counterTypeID
					+ "/"+parent.fixFilename.apply(params.file_name);
		}

		/* 
		 * Downloads the search response as a JSON file (file_name + ".json"),
		 * reads it, deletes it, and then does a getwaiting or getclaimed
		 * for the first match.
		 * 
		 * Returns null if the response listed no files.
		 */
		@Override
		public File execute(SynchGCFMWithRelayParams inputs) throws Exception {
			// The search response is saved as file_name plus .json in the folder where the found
			// file would go, under the same inside-toDir check.
			File toJSONResponseFile = requireInsideDir(inputs.toDir,
					new File(new File(inputs.toDir, inputs.counterTypeID), 
					inputs.file_name+".json"));
			toJSONResponseFile.getParentFile().mkdir();
			
			File responseFile = super.getFile(toUrl(inputs,false), toJSONResponseFile);
			List<ContentDataFile> contentFiles = TrackRequest.parseContentDataFiles_SimpleJson(responseFile);
			responseFile.delete(); //don't need this anymore - may as well delete it.
			
			// Only the first listed match is fetched; any others are ignored.
			if(contentFiles.size() > 0) {
				ContentDataFile cdf = contentFiles.get(0);
				SynchGCFMWithRelayParams getfileparams = new SynchGCFMWithRelayParams();
				getfileparams.orgID = inputs.orgID;
				// The match's delivery_ref becomes the asset id, and its own file_name replaces
				// the searched name.
				getfileparams.assetID = cdf.delivery_ref;
				getfileparams.counterTypeID = inputs.counterTypeID;
				getfileparams.file_name = cdf.file_name;
				getfileparams.toDir = toJSONResponseFile.getParentFile().getParentFile(); //moving towards the root dir
				
				// isClaimed receives the caller's claimTag and picks between the claimed and
				// waiting endpoints for the same orgID and counter type.
				if(cdf.isClaimed(inputs.claimTag))
					return parent.getclaimedfile.execute(getfileparams);
				else
					return parent.getwaitingfile.execute(getfileparams);				
			}
			return null;
		}
		
	}
	

}

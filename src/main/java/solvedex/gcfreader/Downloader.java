/*
 * Fetches web content for a GCFReaderApplication: JSON and text through the engine's HttpUtils,
 * and files through a GCFReaderWebLoader, which is either the injected one or the engine's.
 * download encodes the URI string, builds a DownloadRequest whose target file is chosen by
 * TreatToFile, and getURI runs it on the calling thread, storing loader errors in the
 * DownloadResult instead of throwing. The Function and BiFunction adapters wrap this with
 * RuntimeExceptions. DownloadURIThreadGroup queues requests and runs each one on its own thread,
 * calling back with each result.
 */
package solvedex.gcfreader;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.domod.FixFilenameInURIOperator;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public class Downloader {
	private final GCFReaderApplication engine;
	private GCFReaderWebLoader useWebloader;

	public Downloader(GCFReaderApplication engine) {
		this.engine=engine;
	}
	protected void setWebLoader(GCFReaderWebLoader value) {
		useWebloader=value;
	}
	private GCFReaderWebLoader getWebLoader() {
		// A loader set through setWebLoader overrides the engine's loader for every later
		// download.
		if(useWebloader!=null) return useWebloader;
		return engine.getWebLoader();
	}
	
	/**
	 * Decides how to becomes a folder and a file name: filepath treats it as the full file,
	 * uripath resolves the URI path under it, urifilename uses it as the folder plus the last URI
	 * path segment, and serverfilename leaves the name unset so the loader picks it.
	 */
	public enum TreatToFile {
		filepath		 {
				@Override
				protected void setFilename(File to, DownloadRequest request) {
					request.setToFile(to);
				}
		}
		,uripath		 {
				@Override
				protected void setFilename(File to, DownloadRequest request) {
					request.setToFileFromUriPath(to);
				}
		}
		,serverfilename {
				@Override
				protected void setFilename(File to, DownloadRequest request) {
					request.setToFileFromDownloadFilename(to);
				}
		}
		,urifilename {
				@Override
				protected void setFilename(File to, DownloadRequest request) {
					request.setToFileFromUriName(to);
				}
		}
		;
		protected abstract void setFilename(File to,DownloadRequest request);
	}
	
	public List getJSONArray(String urlAddress,Map<String,String> params2) throws Exception {
		InputStream in=engine.createHttpUtils().get(urlAddress,params2);
		try {
			return SimpleJSONParser.parseArray(in,null);
		} finally {
			// The stream is closed after parsing, whether or not parsing succeeds.
			in.close();
		}

	}
	
	public Map getJSONObject(String urlAddress,Map<String,String> params2,int timeoutSeconds) throws Exception {
		HttpUtils http=engine.createHttpUtils();
		// Only a positive timeout replaces the HttpUtils read-wait default.
		if(timeoutSeconds>0) http.defaultValues.WaitReadSeconds=timeoutSeconds;
		InputStream in=http.get(urlAddress,params2);
		try {
			return SimpleJSONParser.parseObject(in,null);
		} finally {
			in.close();
		}
	}

	public String getString(String urlAddress,Map<String,String> params2) throws Exception {
		InputStream in=engine.createHttpUtils().get(urlAddress,params2);
		
		try {
			return CopyUtils.copyToUTF8String(in);
		} finally {
			in.close();
		}
	}
	
	private UnaryOperator<String> fixFilename=new FixFilenameInURIOperator();
	
	/**
	 * Applies fixFilename to each value but not to the names. Example: "a=x y&b" becomes "a=" plus
	 * the fixed "x y", then "&b=", because a field without '=' still gets one.
	 */
	private String encodeParams(String paramStr) throws Exception {
		StringBuilder params=new StringBuilder();
		String[] fields=RawFmtUtils.split(paramStr,'&');
		for(String field:fields) {
			if(params.length()>0) params.append('&');
			String[] nv=RawFmtUtils.split(field, '=');
			params.append(nv[0]).append('=');
			if(nv.length>1) params.append(fixFilename.apply(nv[1]));
		}
		return params.toString();
	}
	private String encodeFilename(String _uri) throws Exception {
		int lastPos=_uri.lastIndexOf('/');
		if(lastPos==-1) return _uri;
		String fileName=_uri.substring(lastPos+1);
		if(fileName.length()==0) return _uri;
		StringBuilder result=new StringBuilder(_uri.substring(0,lastPos+1));
		result.append(fixFilename.apply(fileName));
		return result.toString();
	}
	
	public DownloadResult download(String _uri, int timeoutSec,File to,TreatToFile treatTo, boolean overwrite) throws Exception {
		URI uri=null;
		// The string is split at the first '?', and the path and query parts are encoded
		// separately before URI.create.
		int pos1=_uri.indexOf('?');
		if(pos1>-1) {
			String start=_uri.substring(0,pos1);
			String paramStr=encodeParams(_uri.substring(pos1+1));
			uri=URI.create(encodeFilename(start)+"?"+paramStr);
		} else uri=URI.create(encodeFilename(_uri));
		
		return download(uri,timeoutSec,to,treatTo,overwrite);
	}

	public DownloadResult download(URI uri, int timeoutSec,File to,TreatToFile treatTo, boolean overwrite) throws Exception {
		DownloadRequest request=new DownloadRequest(uri,overwrite,engine.getNewFileBuilder());
		treatTo.setFilename(to,request);
		// Replaces the request's default timeout of 90 seconds.
		request.timeoutSec=timeoutSec;
		return getURI(request);
	}
	
	public BiFunction<String, String, File> storeInDirectory(KeyProjectFiles.ProjectTempDir tempDir) {
		return new StoreInDirectoryImpl(this,tempDir);
	}
	
	/**
	 * Each call downloads into a new temp file with the given extension, using a 15-second timeout
	 * and overwrite. An error recorded in the result is rethrown, and checked exceptions are
	 * wrapped in RuntimeException.
	 */
	static class StoreInDirectoryImpl implements BiFunction<String, String, File> {
		private final Downloader downloader;
		private KeyProjectFiles.ProjectTempDir tempDir;
		private StoreInDirectoryImpl(Downloader dl, KeyProjectFiles.ProjectTempDir te) {
			downloader=dl;
			tempDir=te;
		}
		@Override
		public File apply(String inputUrl, String ext) {
			File result=tempDir.newFile(ext);
			DownloadResult dlresult=null;
			try {
				dlresult=downloader.download(inputUrl, 15, result, TreatToFile.filepath, true);
				if(dlresult.error!=null) throw dlresult.error;
			} catch (RuntimeException re) {
				throw re;
			} catch (Exception e) {
				throw new RuntimeException(e);
			} 
			return result;
		}
	}
	
	/**
	 * Creates a function that downloads a url into a new uniquely named file of the temp directory.
	 */
	public Function<String, File> createUniqueDownloader(String prefix,String suffix,KeyProjectFiles.ProjectTempDir tempDir) {
		return new UniquePrefixSuffixDownloader(this,prefix,suffix,tempDir);
	}
	
	/**
	 * Each call downloads into a new prefix-and-suffix temp file, with a 20-second timeout and
	 * overwrite, and returns that file.
	 */
	static class UniquePrefixSuffixDownloader implements Function<String, File> {
		private final Downloader webLoader;
		private final KeyProjectFiles.ProjectTempDir saveToDir;
		int timeout=20;
		private final String prefix,suffix;
		private UniquePrefixSuffixDownloader(Downloader dl, String pre, String suff, KeyProjectFiles.ProjectTempDir tempDir) {
			this.webLoader=dl;
			this.saveToDir=tempDir;
			this.prefix=pre;
			this.suffix=suff;
		}
		
		@Override
		public File apply(String url) {
			DownloadResult didDownload=null;
			try {
				File saveToFile=saveToDir.newFile(prefix,suffix);
				didDownload=webLoader.download(url,timeout,saveToFile,TreatToFile.filepath,true);
				return saveToFile;
			} catch (Exception e) {
				if(e instanceof RuntimeException) throw (RuntimeException)e;
				throw new RuntimeException(e);
			}
		}
		
	}
	public static interface DownloaderCallback {
		public boolean onResult(DownloadResult result);
	}
	public DownloadURIThreadGroup newGroup(final Downloader.DownloaderCallback callback) {
		return new DownloadURIThreadGroup(this,callback
				, engine.getNewFileBuilder());
	}
	/**
	 * Sets started first, because the thread group's scheduler tests that flag. With a file name,
	 * an existing file is kept when overwrite is off, and the result comes back with isNew false
	 * and no end time. Otherwise the file is deleted, its parent folders are made and the loader
	 * downloads it. Without a file name, the loader names the file inside toDir, and didDownload
	 * is true only when it returns a file. In both branches exceptions go to result.error.
	 */
	private DownloadResult getURI(DownloadRequest req) {
		req.started=true;
		DownloadResult result=new DownloadResult();
		result.startTime=System.currentTimeMillis();
		result.uri=req.uri;
		if(req.fileName!=null) {
			result.saveToFilename=req.getSaveToFile();
			if(result.saveToFilename.exists() && !req.overwrite) {
				result.isNew=false;
				return result;
			}
			result.saveToFilename.delete();
			result.saveToFilename.getParentFile().mkdirs();
			try {
				result.didDownload=getWebLoader().download(result.uri.toURL().toString(),result.saveToFilename,req.timeoutSec);
			} catch (Exception ex) {
				result.error=ex;
			}
		} else {
			try {
				result.saveToFilename=getWebLoader().downloadFile(result.uri.toURL().toString(),req.toDir,req.timeoutSec);
			} catch (Exception ex) {
				result.error=ex;
			}
			result.didDownload=result.saveToFilename!=null;
		}
		result.endTime=System.currentTimeMillis();
		result.isNew=true;
		return result;
	}
	/**
	 * fileName stays null only in serverfilename mode, which sends getURI to the downloadFile
	 * branch.
	 */
	public static class DownloadRequest {
		final URI uri;
		boolean overwrite;
		int timeoutSec=90;
		public boolean started;
		private File toDir;
		private String fileName; //optional, but set with "setToFile"
		private final NewFileBuilder fileBuilder;
		private DownloadRequest(URI _uri,boolean overwrite,NewFileBuilder fileBuilder) {
			uri=_uri;
			this.overwrite=overwrite;
			this.fileBuilder=fileBuilder;
		}
		private void setToFileFromDownloadFilename(File toDir) {
			this.toDir=toDir;;
		}
		private void setToFileFromUriPath(File toDir) {
			// Resolves the URI path under the given folder, then splits the result into its parent
			// folder and its file name.
			toDir=fileBuilder.newFile(toDir,uri.getPath());
			this.toDir=toDir.getParentFile();
			this.fileName=toDir.getName();
		}
		private void setToFileFromUriName(File toDir) {
			// When the path has no '/', pos is -1 and the whole path becomes the file name.
			int pos=uri.getPath().lastIndexOf('/');
			this.toDir=toDir;
			this.fileName=uri.getPath().substring(pos+1);
		}
		private void setToFile(File toFile) {
			this.toDir=toFile.getParentFile();
			this.fileName=toFile.getName();
		}
		public File getSaveToFile() {
			return fileBuilder.newFile(this.toDir,this.fileName);
		}
		public String toString() {
			return uri.toString();
		}
	}
	public static class DownloadResult {
		public Exception error;
		public boolean didDownload;
		URI uri;
		long startTime,endTime;
		public File saveToFilename;
		boolean isNew;
		/**
		 * Requires a file that exists and is not empty, so a zero-byte download counts as no
		 * result.
		 */
		public boolean hasResult() {
			return saveToFilename!=null && saveToFilename.length()>0;
		}
		double bytes_per_msec() {
			if(hasResult()) return (double)saveToFilename.length()/(double)(endTime-startTime);
			return 0.0;
		}
		public double mb_per_min() {
			// Example: 2,000,000 bytes in 1,000 ms is 2,000 bytes per ms, and 1000 × 60 × 2000 /
			// 1e6 gives 120 MB per minute.
			return 1000.0*60.0*bytes_per_msec()/1e6;
		}
		
	}
	static class DownloadURIThread extends Thread {
		final DownloadRequest req;
		DownloadResult result;
		private final DownloaderCallback callback;
		private final Downloader dl;
		private DownloadURIThread(Downloader dl, DownloadRequest r, DownloadURIThreadGroup thGr, final Downloader.DownloaderCallback callback) {
			// The thread is named after the target file, so getSaveToFile runs when the thread is
			// built.
			super(thGr,"Download:"+r.getSaveToFile().getName());
			req=r;
			this.dl=dl;
			this.callback=callback;
		}
		public void run() {
			result=dl.getURI(req);
			// The callback's boolean return value is not used here.
			if(callback!=null) callback.onResult(result);
		}
	}
	public static class DownloadURIThreadGroup extends ThreadGroup {
		private final Downloader dl;
		/**
		 * single call back...
		 */
		private final DownloaderCallback callback;

		private final NewFileBuilder fileBuilder;
		public DownloadURIThreadGroup(Downloader dl, DownloaderCallback callback, NewFileBuilder fileBuilder) {
			super("GCFM Download Videos");
			this.dl=dl;
			this.callback=callback;
			this.fileBuilder=fileBuilder;
		}
		private final ArrayList<DownloadRequest> requests=new ArrayList<>();
		/**
		 * Only queues the request; nothing is downloaded until exec runs.
		 */
		public DownloadRequest addRequest(URI uri, int timeoutSec,File to, TreatToFile treatTo, boolean overwrite) {
			DownloadRequest req=new DownloadRequest(uri,overwrite,fileBuilder);
			req.timeoutSec=timeoutSec;
			treatTo.setFilename(to,req);
			requests.add(req);
			return req;
		}
		private int firstNotStarted() {
			for(int i = 0;i<requests.size();i++) {
				if(!requests.get(i).started) return i;
			}
			return -1;
		}
		public void exec() {
			// starts at most 5 concurrent downloads, polling until every request has started
			for(int nextIndex=firstNotStarted();nextIndex>-1;nextIndex=firstNotStarted()) {
				// The 500 ms pause gives the new thread time to run getURI and mark its request
				// started before firstNotStarted is checked again.
				if(activeCount()<5) {
					DownloadURIThread t=new DownloadURIThread(dl,requests.get(nextIndex),this,callback);
					t.start();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// Interruption stops further requests from starting, but started threads
						// go on. Otherwise exec returns once every request has started, not when
						// they finish.
						return;
					}
				}
			}
		}
	}
}

/*
 * Downloads video files into the configured video root directory, or into a localpath subdirectory
 * of it, either from a relay supply chain or from one or more URIs. doExec builds a
 * downloadvideo_params from the parameters and fills its relay path. It takes the relay route when
 * that yields a chain ID, and the URI route otherwise. Both routes can report results to the
 * console. The relay route fetches only unclaimed video files and skips ones already on disk
 * unless overwrite is set.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.DecimalFormatEnum;
import solvedex.filemanager.plugins.tsuplink.GCTrafficPath;
import solvedex.gcfreader.Downloader;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.receiving.TrackRequest;
import solvedex.relayapi.sending.SupplyChainResponse;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class downloadvideo extends GCFMScriptedCommand
{
	public downloadvideo()
	{
		super.setDescription(false, false, "Download video");
	}

	@Override
	public void setTypicalParams(TypicalParams result)
	{
		result.group = CommandGroup.video;
		result.add("uri","A uri to download").setOptional();
		result.addArray("uris","An array of URIs to download").setOptional();
		result.add("chainid","A supply chain ID").setOptional();
		result.addBoolean("overwrite","Whether to overwrite the file").setOptional(false);
		result.add("localpath","An extra path to add to the download directory").setOptional();
		result.addInt("timeout","Timeout in seconds").setOptional(90);
	}

	protected Object doExec(GCFMScriptedCommandContext context,
			JSONObjectFacade params) throws Exception
	{
		downloadvideo_params p = new downloadvideo_params(context.getEngine().config
				.getVideoRootDir(),params.getString("localpath"));
	
		// The directory is created before any download; mkdirs does nothing if it already exists.
		p.vidDir.mkdirs();
		context.printToConsole("Using directory", p.vidDir.getAbsolutePath());
	
		// The single uri is added before the array entries; addUri drops nulls, so with neither
		// parameter the list is empty.
		p.addUri(context.substituteString(params,"uri"));
		
		JSONArrayFacade _uris = params.getArray("uris");
		
		if (_uris != null)
			for (int i=0;i<_uris.size();i++)
				p.addUri(context.substituteString(_uris.getString(i)));
		
		p.overwite = params.getBoolean("overwrite",p.overwite);
		p.timeoutSec = params.getInt("timeout", p.timeoutSec);
		
		relay.getPath(context, params, p.relayPath);
		
		// When a chain ID is set, any URIs given are not downloaded.
		if (p.relayPath.chainID !=null)
		{
			// download from relay
			return downloadFromRelay(context.getEngine(), p, new DownloadRelayCallback(context));
		}
		else
		{
			// download from URIs
			return downloadUris(context, p);
		}
	}

	private String downloadUris(GCFMScriptedCommandContext context, 
			downloadvideo_params p) throws Exception
	{
		Downloader downloader = context.newDownloader();
		
		// One URI downloads on this thread, several go to a thread group whose callback prints
		// each result, and zero URIs download nothing before returning null.
		if (p.uris.size()==1)
		{
			Downloader.DownloadResult result = downloader.download(p.uris.get(0),
					  p.timeoutSec,
					  p.vidDir,
					  Downloader.TreatToFile.uripath,
					  p.overwite);
			printResult(result, context);
		}
		else
		if (p.uris.size()>1)
		{
			DownloadCallbackImpl callback = new DownloadCallbackImpl(context);
			Downloader.DownloadURIThreadGroup thGr = downloader.newGroup(callback);
			for	(String uri :p.uris)
				thGr.addRequest(new URI(uri),
				  p.timeoutSec, 
				  p.vidDir, 
				  Downloader.TreatToFile.uripath, 
				  p.overwite);		
			thGr.exec();
		}
		
		return null;
	}
	
	/**
	 * Static and public, so it needs only the engine, not a command context. It lists the
	 * unclaimed files in the delivery's package for the claim tag, keeps those DownloadVideosOnly
	 * accepts and downloads them all; the connection is closed in finally even when a step fails.
	 */
	public static String downloadFromRelay(GCFReaderApplication engine,
			downloadvideo_params p, Function<SupplyChainResponse,Boolean> callback) throws Exception
	{
		SupplyChainConnection conn = engine.relayManager.getSupplyChain(p.relayPath.chainID,
				p.relayPath.securityKey);
		
		try
		{
			TrackRequest track = conn.receive.newTrack();
			
			List<ContentDataFile> files = track.getUnclaimedInPackage(p.relayPath.deliveryRef, 
					p.relayPath.claimTag,
					new DownloadVideosOnly(p.vidDir, p.overwite));
			track.downloadAll(files,p.vidDir,callback);
		}
		finally
		{
			conn.close();			
		}

		return null;
	}
	
	static class DownloadVideosOnly implements Function<ContentDataFile,Boolean>
	{
		private final File dir;
		private final boolean overwrite;

		public DownloadVideosOnly(File vidDir,
				boolean overwrite)
		{
			this.dir = vidDir;
			this.overwrite = overwrite;
		}

		/**
		 * Non-video files are rejected; with overwrite every video is accepted, and without it
		 * only videos whose name is not already present in dir.
		 */
		@Override
		public Boolean apply(ContentDataFile t)
		{
			if (!t.isVideo())
				return false;			
			if (overwrite)
				return true;			
			File destination = new File(dir,t.file_name);
			if (destination.exists())
				return false;			
			return true;
		}	
	}
	
	static class DownloadRelayCallback implements Function<SupplyChainResponse,Boolean>
	{
		final GCFMScriptedCommandContext context;
		
		DownloadRelayCallback(GCFMScriptedCommandContext c)
		{
			context = c;
		}

		@Override
		public Boolean apply(SupplyChainResponse t)
		{
			// Passes the response's error message to the feedback predicate and returns its answer
			// to downloadAll.
			return context.getCallback().getFeedback().test(t.getErrorMessage());
		}	
	}
	
	public static class downloadvideo_params
	{
		public final File vidDir;
		public final GCTrafficPath relayPath = new GCTrafficPath();
		
		/**
		 * A null localpath uses the root itself; otherwise localpath is resolved under the root,
		 * so /videos with "site1" gives /videos/site1.
		 */
		public downloadvideo_params(File root, String localpath)
		{
			if (localpath==null)
				vidDir = root;
			else
				vidDir = new File(root, localpath);			
		}

		protected final List<String> uris = new ArrayList<>();
		
		protected void addUri(String value)
		{
			if (value!=null)
				uris.add(value);
		}
		
		/**
		 * These defaults match the typical params (false and 90) and are replaced in doExec only
		 * when those parameters are given.
		 */
		public boolean overwite = false;
		public int timeoutSec = 90;
	}
	
	static class DownloadCallbackImpl implements Downloader.DownloaderCallback
	{
		private final GCFMScriptedCommandContext context;

		private DownloadCallbackImpl(GCFMScriptedCommandContext context)
		{
			this.context = context;
		}

		/**
		 * Returns false only when printing is interrupted by a UserTerminatedException, which
		 * tells the downloader the user stopped.
		 */
		public boolean onResult(Downloader.DownloadResult result)
		{
			try
			{
				printResult(result, context);
				return true;
			} 
			catch (UserTerminatedException ute)
			{
				return false;
			}
		}
	}

	/**
	 * The size in mb is the byte length divided by 1,000,000, so 2,345,678 bytes becomes 2.345678
	 * before df1 formats it; a failed download prints only the file name.
	 */
	private static void printResult(Downloader.DownloadResult result, GCFMScriptedCommandContext context) throws UserTerminatedException
	{
		if (result.hasResult())
			context.printToConsole("Downloaded", 
					result.saveToFilename.getName() + " ["
							+ DecimalFormatEnum.df1.apply(result.saveToFilename.length() / 1000000.0)+ " mb"
							+ " @ " + DecimalFormatEnum.df1.apply(result.mb_per_min()) + " mb/min" + "]");
		else
			context.printToConsole("Download failed", result.saveToFilename.getName());		
	}
}

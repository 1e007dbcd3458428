/*
 * Wraps a handler class loaded by name at runtime, which serves RR3 logger actions. Each public
 * method builds a Properties request whose "actionid" names the action and adds that action's own
 * keys. It passes the request, with the caller's Predicate callback, to the handler's apply method
 * and casts the Object it returns to the type that action yields. The info and file-listing
 * replies are Properties objects, which the nested decoder turns into RR3StartupInfo and
 * RR3FileInfo objects.
 */
package solvedex.filemanager.surveys.rr3;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RoadRunner3WIMShot {

	/**
	 * The only path to the handler: every action sends its request Properties here together with
	 * the callback it was given, and gets back an untyped Object.
	 */
	private final BiFunction<Properties, Predicate<Object>, Object> rr3;

	public RoadRunner3WIMShot()throws Exception{
		// Needs the class on the classpath with a public no-argument constructor, otherwise the
		// constructor throws and no instance of this wrapper exists.
		Object instance = Class.forName("com.diamond.rr3.polling.RR3PollingLoggerActivation").newInstance();
		// Generic types are erased, so this cast checks only that the object is a BiFunction; a
		// wrong result type shows up later, at the cast inside each action method.
		rr3 = (BiFunction<Properties, Predicate<Object>, Object>)instance;
	}
	
	/**
	 * Each request starts with just the "actionid" key, and the caller then adds the keys that
	 * action needs.
	 */
	private Properties newAction(String actionID){
		Properties result = new Properties();
		result.setProperty("actionid", actionID);
		return result;
	}
	
	public String getVersion(Predicate<Object> callback){
		Properties props = newAction("version");
		Object result = rr3.apply(props, callback);
		// A null result from the handler throws a NullPointerException here, unlike stop, which
		// checks for null.
		return result.toString();
	}
	
	public List<ComportInfo> getCommports(Predicate<Object> callback){
		Properties props = newAction("getcommports");
		// The reply is expected to map each port name to its description.
		Map<String,String> ports = (Map<String,String>)rr3.apply(props,callback);
		List<ComportInfo> result = new ArrayList<>();
		for(Map.Entry<String, String> p : ports.entrySet()){
			ComportInfo cp = new ComportInfo(p.getKey());
			cp.desc = p.getValue();
			result.add(cp);
		}
		// Orders the ports by ComportInfo's natural ordering, so the list order does not depend on
		// the map's iteration order.
		Collections.sort(result);
		return result;
	}
	
	public Boolean connect(String commport, Predicate<Object> callback)throws Exception{
		Properties props = newAction("connect");
		props.setProperty("commport", commport);
		// The time zone is sent as the fixed value "AEST", whatever the local zone is.
		props.setProperty("timezone", "AEST");
		Object result = rr3.apply(props, callback);
		return (Boolean)result;
	}
	
	public RR3StartupInfo getInfo(Predicate<Object> callback){
		Properties props = newAction("getinfo");
		Properties p = (Properties)rr3.apply(props, callback);
		return RR3InfoDecoder.toRR3StartupInfo(p);
	}
	
	public static class RR3InfoDecoder{
		/**
		 * The running, time, files and battery keys are required: a missing or non-numeric value
		 * throws a NumberFormatException, apart from running, where a missing value parses as
		 * false. Memory, lane counts and degreesc are optional, and a failure leaves their
		 * defaults.
		 */
		static RR3StartupInfo toRR3StartupInfo(Properties p) {
			RR3StartupInfo result = new RR3StartupInfo();
			result.setFromProperties(p);
			result.running = Boolean.parseBoolean(p.getProperty("running"));
			result.time = Long.parseLong(p.getProperty("time"));
	        result.files = Integer.parseInt(p.getProperty("files"));
	        result.battery = Integer.parseInt(p.getProperty("battery"));
	        try{result.memory = Long.parseLong(p.getProperty("memory"));}catch(Exception e){}
	        try{
	        	// Both lane counts share one try, so if lanecount_0 parses and lanecount_1 fails,
	        	// index 0 keeps its new value.
	        	result.laneCounts[0] = Integer.parseInt(p.getProperty("lanecount_0"));
	        	result.laneCounts[1] = Integer.parseInt(p.getProperty("lanecount_1"));
	        }catch(Exception e){}
	        // The cast truncates toward zero, so "23.7" gives 23 and "-1.5" gives -1.
	        try{result.degreesc = (int)Double.parseDouble(p.getProperty("degreesc"));}catch(Exception e){}
	        return result;
		}
		
		static RR3FileInfo toRR3FileInfo(Properties p) {
			// The id is parsed first because the constructor needs it, and a bad id throws before
			// any other field is read.
			int ID = Integer.parseInt(p.getProperty("id"));
	        RR3FileInfo file = new RR3FileInfo(ID);
	        file.setFromProperties(p);
	        file.retrieved = Boolean.parseBoolean(p.getProperty("retrieved"));
	        file.timeFrom = Long.parseLong(p.getProperty("timefrom"));
	        file.minutes = Integer.parseInt(p.getProperty("minutes"));
	        file.size = Long.parseLong(p.getProperty("size"));
	        file.fileName = p.getProperty("filename");
	        return file;
		}
	}
	
	public List<RR3FileInfo> getFileInfo(File downloadFolder, Predicate<Object> callback){
		Properties props = newAction("getfileinfo");
		// The same "gcfbin" naming is sent by getFiles and checkin, so the file names in listings
		// match the names of downloaded files.
		props.setProperty("filenaming",  "gcfbin");
		List<Properties> response = (List<Properties>)rr3.apply(props, callback);
		List<RR3FileInfo> result = new ArrayList<>();
	
		for(Properties p : response){
			RR3FileInfo file = RR3InfoDecoder.toRR3FileInfo(p);
			// localFile is set only when a folder is given; otherwise it stays unset and the
			// listing describes the logger's files alone.
			if(downloadFolder != null)
				file.localFile = new File(downloadFolder, file.getLocalFileName());//Stats on the current local file
			result.add(file);
		}
		return result;
	}
	
	
	/**
	 * Audit a local folder, comparing with RoadRunner file information
	 * 
	 * @param downloadFolder
	 * @param outputTxt
	 * @param callback
	 */
	public void auditDirectory(File downloadFolder, File outputTxt, Predicate<Object> callback) {
		Properties props = newAction("auditfiles");
        props.setProperty("input", downloadFolder.getAbsolutePath());
        props.setProperty("output", outputTxt.getAbsolutePath());
        rr3.apply(props, callback);
	}
	
	/**
	 * Organize local files naming and location convention
	 * 
	 * @param downloadFolder Can be .gcf or .bin
	 * @param optionalOutputFolder Might be null if want to rewrite into the same inputFolder
	 * @param callback
	 */
	public void organizeDirectory(File downloadFolder, File optionalOutputFolder, Predicate<Object> callback){
		Properties props = newAction("organizefiles");
        props.setProperty("input", downloadFolder.getAbsolutePath());
        // When no output folder is given, the "output" key is left out of the request.
        if(optionalOutputFolder != null)
        	props.setProperty("output", optionalOutputFolder.getAbsolutePath());
        rr3.apply(props, callback);
	}
	
	public Boolean disconnect(Predicate<Object> callback){
		Properties props = newAction("disconnect");
		Object result = rr3.apply(props, callback);
		return (Boolean)result;
	}
	
	public void start(RR3StartupInfo info, Predicate<Object> callback) {
		Properties props = newAction("start");
        // The startup info writes its own keys into the same request, after "actionid".
        info.addToProperties(props);
        rr3.apply(props, callback);
	}
	
	public String stop(Predicate<Object> callback){
		Properties props = newAction("stop");
        Object result = rr3.apply(props, callback);
        return result != null? result.toString() : null;
	}

	public Collection<File> getFiles(File downloadFolder, boolean allOrRecent, Predicate<Object> callback){
		Properties props = newAction("getfiles");
        props.setProperty("filenaming",  "gcfbin");
        props.setProperty("downloadfolder",  downloadFolder.getAbsolutePath());
        // The "recent" key is sent only when allOrRecent is false; when it is true, the request
        // has no such key.
        if(!allOrRecent)props.setProperty("recent", "true");
		return (Collection<File>)rr3.apply(props, callback);
	}
	
	public void deleteFiles(Predicate<Object> callback){
		Properties props = newAction("deletefiles");
		rr3.apply(props, callback);
	}
	
	
	/**
	 * Convert the (RoadRunner RR3 native) binary format to the SOLVEDEX (GC) format
	 * @param f
	 * @param outputDir
	 * @param callback
	 * @return
	 */
	public File convertToGCF(File f, File outputDir, Predicate<Object> callback) {
        Properties props = newAction("bin2gcf");
        props.setProperty("input", f.getAbsolutePath());
        props.setProperty("output", outputDir.getAbsolutePath());
        Object result = rr3.apply(props, callback) ;
        return (File)result;
	}
	
	
	/**
	 * Sends the connect parameters and the getfiles parameters in one request. The returned
	 * Supplier yields the downloaded files only when get is called.
	 */
	public Supplier<List<File>> checkin(String commport, File downloadFolder, Predicate<Object> callback)throws Exception{
		Properties props = newAction("checkin");
		props.setProperty("commport", commport);
		props.setProperty("timezone", "AEST");
		props.setProperty("filenaming",  "gcfbin");
        props.setProperty("downloadfolder",  downloadFolder.getAbsolutePath());
		return (Supplier<List<File>>)rr3.apply(props, callback);
	}
	
}

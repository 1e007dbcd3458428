/*
 * Builds a VideoProjectData by reading Apache directory index pages under rootUrl/projectID. get()
 * lists the project page and turns each accepted entry into a survey plus camera named after that
 * entry, then getVideos reads the entry's own page, and toVideoCameraFileInformation turns each
 * file record into a VideoImportFile. Names containing any FORBIDDEN_FILES substring are dropped.
 * Both page reads go through the one ApacheDirectoryGetTable held in g.
 */
package solvedex.filemanager.videosetup;

import solvedex.crawler.utils.ApacheDirectoryGetTable;
import solvedex.crawler.utils.ApacheDirectoryGetTable.ApacheDirectoryGetTableFileRecord;
import solvedex.crm.domod.VideoProjectData;
import solvedex.crm.domod.VideoSurveyData;
import solvedex.domod.SolveDexProject;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.video.VideoCameraInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a project's video listing from an Apache directory index: each sub directory becomes a survey with one camera
 */
public class GetVideoDataFromApache {
	
	private final String projRootUrl;
	private final SolveDexProject project;
	final ApacheDirectoryGetTable g;
	
	public GetVideoDataFromApache(String rootUrl,long projectID) {
		// For rootUrl "root" and projectID 42 the project page is "root/42", and each survey page
		// is that path plus "/" and the entry name.
		this.projRootUrl = rootUrl+"/"+projectID;
		this.project = new SolveDexProject(projectID, null);
		g = new ApacheDirectoryGetTable();
	}
	
	public VideoProjectData get() throws Exception {
		List<ApacheDirectoryGetTableFileRecord> recs = g.getTable(this.projRootUrl);
		if(recs==null) {return null;}
		int surveys = 0;
		
		VideoProjectData result = new VideoProjectData(this.project);
		for(ApacheDirectoryGetTableFileRecord r:recs) {
			// Entries for which isFileOrDir() is true are skipped here, while getVideos keeps only
			// those for which it is true; entries without Last_modified are also skipped.
			if(r.isFileOrDir()) {continue;}
			if(r.Last_modified==null) {continue;}
			
			
			// Survey IDs count only accepted entries, so skipped entries leave no gaps: the first
			// accepted entry is survey 0, the next is 1.
			VideoSurveyData s = result.addSurveyAndCamera(surveys++,null,null,r.Name,null,new LatLongCoordinate());
			VideoCameraInformation cam = s.getCamera(r.Name);
			
			List<VideoImportFile> videos = getVideos(projRootUrl+"/"+r.Name);
			for(VideoImportFile f:videos) {
				cam.add(f);
			}
			
		}
		return result;
	}

	
	private List<VideoImportFile> getVideos(String url) throws Exception{
		List<ApacheDirectoryGetTableFileRecord> table2 = g.getTable(url);
		if(table2==null) {return null;}
		List<VideoImportFile> videos = new ArrayList<>();
		for(ApacheDirectoryGetTableFileRecord rec:table2) {
			if(!rec.isFileOrDir()) {
				continue;}
			VideoImportFile f = this.toVideoCameraFileInformation(rec);
			if(f==null) {continue;}
			
			videos.add(f);
		}
		return videos;
	}
	
	private String[] FORBIDDEN_FILES = new String[] {".cut",".log",".mio",".pastschedule",".schedule",".syslog",".upgradelog"};
	
	private VideoImportFile toVideoCameraFileInformation(ApacheDirectoryGetTableFileRecord rec) {
		if(rec.Name==null) {return null;}
		String name_lwr = rec.Name.toLowerCase();
		for(String f:FORBIDDEN_FILES) {
			// Matching uses contains on the lowercased name, so "CAM.LOG" and "cam.log.old" are
			// both rejected, not just exact extensions.
			if(name_lwr.contains(f)) {
				return null;
				}
		}
		// The record's parent directory, name, size and modification time go to getVideoFilename,
		// and its result is returned unchanged; getVideos drops any null.
		VideoImportFile result = VideoImportFileUtils.getVideoFilename(rec.parentDir, rec.Name, rec.Size.longValue(), rec.Last_modified.longValue());
		return result;
	}

}

/*
 * Gives access to one project: its info, then one accessor for each storage area. These cover
 * counts, tags, timeframes, unbound files, reports, downloads, scenes and the database file. There
 * is also a delete method and the time of the last update.
 */
package solvedex.project;

import solvedex.domod.SolveDexProject;
import solvedex.psusers.io.GCFMProjectDB;

public interface PsSingleProject {

	SolveDexProject info();

	PsProjectCountData counts();

	PsProjectFileTags tags();

	PsTimeframes timeframes();

	PsProjectUnboundFiles unbound();

	PsProjectReports reports();

	PsProjectDownloads downloads();

	PsScenes scenes();

	GCFMProjectDB dbfile();

	void delete();
	
	public long getLastUpdate();

}

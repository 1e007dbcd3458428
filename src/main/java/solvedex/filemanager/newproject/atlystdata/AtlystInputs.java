/*
 * Carries one Atlyst import run's state between wizard steps: the API client, the station list
 * fetched while downloading, and the temporary files later imported into the new project.
 */
package solvedex.filemanager.newproject.atlystdata;

import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPI;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AtlystInputs implements ProjectMacroInputs {

    final AtlystAPI api = new AtlystAPI();
    
    Collection<AtlystStationRecord> headers = null;
    final List<File> downloadedFiles = new ArrayList<>();
}

/*
 * Contract for a road lookup backend. init receives the project's file manager, and search fills a
 * RoadInformationSearchedItems. The other methods list routes per local government, give an
 * intersections URL, report known road systems, parse free text into RoadInformation, and expose
 * the engine's WrangleRoadInfo.
 */
package solvedex.filemanager.roadnameparser;

import solvedex.filemanager.GCFileManagerCurrentProject;

import java.util.List;

public interface RoadSearchEngine {

    void init(GCFileManagerCurrentProject fileMgr);

    void search(RoadInformationSearchedItems r) throws Exception;

    List<RoadInformation> getRouteIDs(RoadInformation.RoadInformationLocalGovernment localGovernment) throws Exception;

    String getIntersectionsURL(RoadInformation.RoadInformationLocalGovernment municipality) throws Exception;
    
    RoadSystemInfo[] getWKRoadSystems();
    
    /**
     * Attempt to convert any road description into RoadInformation
     * 
     */
    RoadInformation getRoadInformation(String value);

    String getDescription();

    WrangleRoadInfo getWrangleRoadInfo();

}

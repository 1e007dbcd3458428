/*
 * Creates road search engines that format a road as an address and look it up through the current
 * project's Nominatim client. The formatter chosen, AU or US, also decides which road-name
 * wrangler and which well-known road systems the engine returns. init must be called before search
 * because the project is only stored then. Route-ID, road-information and intersection-URL lookups
 * are not provided by this engine and return empty or null.
 */
package solvedex.filemanager;

import solvedex.filemanager.roadnameparser.RoadInformation;
import solvedex.filemanager.roadnameparser.RoadInformationFormatter;
import solvedex.filemanager.roadnameparser.RoadInformationSearchedItems;
import solvedex.filemanager.roadnameparser.RoadSearchEngine;
import solvedex.filemanager.roadnameparser.RoadSystemInfo;
import solvedex.filemanager.roadnameparser.WKRoadSystemAUEnum;
import solvedex.filemanager.roadnameparser.WKRoadSystemUSEnum;
import solvedex.filemanager.roadnameparser.WrangleAURoadInfo;
import solvedex.filemanager.roadnameparser.WrangleRoadInfo;
import solvedex.filemanager.roadnameparser.WrangleUSRoadInfo;

import java.util.ArrayList;
import java.util.List;

import org.osm.NominatimResultItem;

public class IntersectionLookupController_RoadSearchEngine {

    /**
     * Always uses the US formatter.
     */
    public static RoadSearchEngine createDefault(GCFileManagerCurrentProject currentProject) {
        OpenStreetMapRoadEngine e=new OpenStreetMapRoadEngine(RoadInformationFormatter.osm_us);
        e.init(currentProject);
        return e;
    }
    /**
     * Chooses by suffix, with "au" checked first; any name ending in neither returns null, and a
     * null name throws NullPointerException.
     */
    public static RoadSearchEngine create(String name,GCFileManagerCurrentProject currentProject) throws Exception {
        RoadSearchEngine e=null;
        if(name.endsWith("au")){
            e=new OpenStreetMapRoadEngine(RoadInformationFormatter.osm_au);
        }else if(name.endsWith("us")){
            e=new OpenStreetMapRoadEngine(RoadInformationFormatter.osm_us);
        }
        if(e==null)return null;
        e.init(currentProject);
        return e;
    }
    static class OpenStreetMapRoadEngine implements RoadSearchEngine{
        final RoadInformationFormatter addressing;
        /**
         * Set by init; search dereferences it.
         */
        private GCFileManagerCurrentProject currentProject;

        OpenStreetMapRoadEngine(RoadInformationFormatter addressing){
            this.addressing=addressing;
        }

        @Override
        public void init(GCFileManagerCurrentProject p){
            this.currentProject=p;
        }
        @Override
        public void search(RoadInformationSearchedItems searchedItems) throws Exception {
            // The formatted address is stored on searchedItems along with the results.
            searchedItems.temporaryAddress=this.addressing.apply(searchedItems.roadInfo);
            // look up the formatted address with Nominatim
            List<NominatimResultItem> results =currentProject.getNominatim().searchAddress(searchedItems.temporaryAddress,false);
            searchedItems.setFoundItems(results);
        }
        @Override
        public List<RoadInformation> getRouteIDs(RoadInformation.RoadInformationLocalGovernment region) throws Exception {
            List<RoadInformation> result = new ArrayList<>();
            return result;
        }
        @Override
        public RoadSystemInfo[] getWKRoadSystems() {
            // Any formatter other than these two gets an empty array.
            switch (this.addressing){
                case osm_au:
                    return WKRoadSystemAUEnum.get();
                case osm_us:
                    return WKRoadSystemUSEnum.get();
            }
            return new RoadSystemInfo[0];
        }

        @Override
        public String getDescription() {
            return addressing.getDescription();
        }

        @Override
        public WrangleRoadInfo getWrangleRoadInfo() {
            // Returns a new wrangler on each call; anything other than AU falls back to the US
            // wrangler.
            switch (this.addressing){
                case osm_au:
                    return new WrangleAURoadInfo();
                case osm_us:
                    return new WrangleUSRoadInfo();
            }
            return new WrangleUSRoadInfo();
        }

        @Override
        public RoadInformation getRoadInformation(String routeID) {
            // Returns null for any route ID, so callers must handle null.
            return null;
        }

        @Override
        public String getIntersectionsURL(RoadInformation.RoadInformationLocalGovernment region) throws Exception {
            return null;
        }

    }
}

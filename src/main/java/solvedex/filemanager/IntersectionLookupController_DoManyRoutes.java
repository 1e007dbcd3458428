/*
 * Collects roads, either from a single column of route names or from tab-separated intersection
 * lines, then searches each one through the controller's road search engine and saves what is
 * found through the controller. Instances come only from the two factory methods, which fill the
 * road list before apply runs. accept sets an optional feedback predicate, which apply polls for
 * cancellation and sends progress text and exceptions to. The DoublePredicate given to apply also
 * receives the fraction done and can stop the run. SearchResults holds the counters and timing,
 * and the intersection-finding task reuses it.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.domod.TimeframeFormatter;
import solvedex.filemanager.roadnameparser.RoadInformation;
import solvedex.filemanager.roadnameparser.RoadInformationPlusRouteID;
import solvedex.filemanager.roadnameparser.RoadInformationPlusRouteIDList;
import solvedex.filemanager.roadnameparser.RoadInformationSearchedItems;
import solvedex.filemanager.roadnameparser.RoadSearchEngine;
import solvedex.filemanager.roadnameparser.UniqueRoadInformationPlusRouteIDList;
import solvedex.filemanager.roadnameparser.WrangleRoadInfo;
import solvedex.gcfreader.PsPrimaryRegions;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

/** A Task that iterates routes from RouteIDList to OpenStreetMap, then saves the file for each route
 *
 */
public class IntersectionLookupController_DoManyRoutes implements Function<DoublePredicate,Exception>,Consumer<Predicate<Object>> {
    /**
     * Source of the road search engine, the save-file lookup, the save call and the route display
     * runnables.
     */
    private final IntersectionLookupController parent;
    /**
     * Set by each factory, because the private constructor leaves it null; apply walks it in
     * order.
     */
    private List<RoadInformationPlusRouteID> roads;
    /**
     * Holds only the latest failure, since each caught exception overwrites it; apply returns it.
     */
    private Exception err;
    /**
     * Optional; when null, apply sends no messages and only the DoublePredicate can stop it.
     */
    private Predicate<Object> feedback;

    /**
     * Set only by createFromIntersectionFile; when true, a road whose save file already exists is
     * counted as useful without being searched.
     */
    private boolean onlyDoMissing=false;

    private IntersectionLookupController_DoManyRoutes(IntersectionLookupController controller){
        this.parent=controller;
    }
    /**
     * Every line becomes one road stamped with the controller's state ID and the currently
     * selected local-government value. That value is cast to PrimaryRegion, so any other value
     * type throws ClassCastException, while a null selection leaves the region unset.
     */
    public static IntersectionLookupController_DoManyRoutes createFromRouteColumn(IntersectionLookupController controller,List<String> lines){
        IntersectionLookupController_DoManyRoutes result=new IntersectionLookupController_DoManyRoutes(controller);
        result.roads=createUniqueRoadsFromRouteColumn(lines,controller.getStateID()
                ,(PsPrimaryRegions.PrimaryRegion)controller.cbLocalGovernment.getValue()
                ,controller.roadSearch);
        return result;
    }
    /**
     * allowRegion may be null to accept intersections in every region.
     */
    public static IntersectionLookupController_DoManyRoutes createFromIntersectionFile(IntersectionLookupController controller,
                                                                                      List<String> lines, Predicate<String> allowRegion, boolean onlyDoMissing){
        IntersectionLookupController_DoManyRoutes result=new IntersectionLookupController_DoManyRoutes(controller);
        result.onlyDoMissing=onlyDoMissing;
        result.roads=createUniqueRoadsFromIntersectionText(lines,controller.getPrimaryRegionFunction(),controller.roadSearch,allowRegion);
        return result;
    }

    /**
     * Parses the lines into intersections, then merges the roads of each intersection whose region
     * passes allowRegion into one UniqueRoadInformationPlusRouteIDList and returns its items.
     */
    private static List<RoadInformationPlusRouteID> createUniqueRoadsFromIntersectionText(List<String> lines
            , Function<String, PsPrimaryRegions.PrimaryRegion> primaryRegionHelper
            , RoadSearchEngine roadSearch
            , Predicate<String> allowRegion
    ){
        Collection<UniqueRoadInformationPlusRouteIDList> intersections = createUniqueIntersectionsFromIntersectionText(lines,primaryRegionHelper,roadSearch);
        int totalAdded=0;
        UniqueRoadInformationPlusRouteIDList uniqueRoads = new UniqueRoadInformationPlusRouteIDList();
        for(UniqueRoadInformationPlusRouteIDList roadsInIntersection:intersections){
            int added = 0;
            boolean allow=true;
            // A null filter lets every intersection through; otherwise the test is on the
            // intersection's primary region name.
            if(allowRegion!=null)
                if(!allowRegion.test(roadsInIntersection.getPrimaryRegionName()))
                    allow=false;

            if(allow) {
                added = uniqueRoads.addAll(roadsInIntersection.items);
                totalAdded += added;
            }
        }
        return uniqueRoads.items;
    }
    /**
     * Keeps every line, each as its own list in input order, even when the region name cannot be
     * resolved. It stops reading a line at the first null road name, so a line with no roads still
     * yields an empty list.
     */
    public static List<RoadInformationPlusRouteIDList> loadIntersectionsFromIntersectionText(List<String> lines
            , Function<String, PsPrimaryRegions.PrimaryRegion> primaryRegionHelper
            , RoadSearchEngine roadSearch
    ){
        WrangleRoadInfo wrangler = roadSearch.getWrangleRoadInfo();
        List<RoadInformationPlusRouteIDList> result = new ArrayList<>();
        for(String s:lines) {
            String[] delim = RawFmtUtils.split(s, '\t');
            IntersectionFileRec intDelimRec = new IntersectionFileRec();
            intDelimRec.set(delim);

            PsPrimaryRegions.PrimaryRegion pr = primaryRegionHelper.apply(intDelimRec.localGovName);
            RoadInformationPlusRouteIDList roadsInIntersection = new RoadInformationPlusRouteIDList();
            for (int i = 0; i < intDelimRec.roadName.length; i++) {
                // Road columns after the first empty one are ignored for this line.
                if(intDelimRec.roadName[i]==null)
                    break;
                RoadInformation roadInfo = wrangler.apply(intDelimRec.roadName[i]);
                // The state column only fills in a state that the wrangler did not already set.
                if(roadInfo.stateName==null)
                    roadInfo.stateName=intDelimRec.stateName;
                // An unresolved region falls back to the raw local-government name with 0 as the
                // second argument.
                if(pr!=null)
                    roadInfo.localGovernment.set(pr);
                else
                    roadInfo.localGovernment.set(intDelimRec.localGovName,0);
                roadsInIntersection.add(roadInfo);
            }
            result.add(roadsInIntersection);
        }
        return result;

    }
    /** parse the intersection text, de-duplicate unique routes, but keep track of their intersections
     */
    public static Collection<UniqueRoadInformationPlusRouteIDList> createUniqueIntersectionsFromIntersectionText(List<String> lines
            , Function<String, PsPrimaryRegions.PrimaryRegion> primaryRegionHelper
            , RoadSearchEngine roadSearch
    ){
        WrangleRoadInfo wrangler = roadSearch.getWrangleRoadInfo();
        int countFails=0;
        int countSuccess=0;
        Set<UniqueRoadInformationPlusRouteIDList> uniqueResult= new HashSet<>();
        for(String s:lines) {
            String[] delim = RawFmtUtils.split(s, '\t');
            IntersectionFileRec intDelimRec = new IntersectionFileRec();
            intDelimRec.set(delim);

            PsPrimaryRegions.PrimaryRegion pr = primaryRegionHelper.apply(intDelimRec.localGovName);
            if(pr==null) {
                countFails++;
                continue;
            }
            UniqueRoadInformationPlusRouteIDList roadsInIntersection = new UniqueRoadInformationPlusRouteIDList();
            for (int i = 0; i < intDelimRec.roadName.length; i++) {
                // Names of two characters or fewer, such as "N" or "12", are skipped; continue
                // rather than break means later columns are still read.
                if(intDelimRec.roadName[i]==null || intDelimRec.roadName[i].length()<=2) // skip invalid road names
                    continue;
                RoadInformation roadInfo = wrangler.apply(intDelimRec.roadName[i]);
                if(roadInfo.stateName==null)
                    roadInfo.stateName=intDelimRec.stateName;

                roadInfo.localGovernment.set(pr);
                roadsInIntersection.add(roadInfo);
            }
            // An intersection with no usable road is not kept.
            if(roadsInIntersection.size()>0) {
                uniqueResult.add(roadsInIntersection);
                countSuccess++;
            }else
                countFails++;
        }
        // Copied into a list because HashSet order is unspecified and cannot be sorted in place.
        ArrayList<UniqueRoadInformationPlusRouteIDList> result = new ArrayList<>();
        result.addAll(uniqueResult);
        Collections.sort(result);
        return result;
    }

    /**
     * One tab-separated line: state, local government, then up to four road names. For example,
     * fields ["TX","Travis","Main St","5th St"] give roadName ["Main St","5th St",null,null].
     * Columns past the sixth are ignored, and fewer than two fields throws
     * ArrayIndexOutOfBoundsException.
     */
    static class IntersectionFileRec{
        public String stateName;
        public String localGovName;
        public final String[] roadName=new String[4];
        public void set(String[] fields){
            stateName = fields[0];
            localGovName = fields[1];
            for(int i=0;i<roadName.length;i++){
                // Guards short lines; slots with no field keep their initial null.
                if(i+2<fields.length){
                    roadName[i]=Nullifier.nullify(fields[i+2]);
                }
            }
        }
    }

    /**
     * Each line is wrangled into one road; the state is always overwritten with stateID, and the
     * region is set only when pr is non-null.
     */
    public static  List<RoadInformationPlusRouteID> createUniqueRoadsFromRouteColumn(List<String> lines,String stateID
            ,PsPrimaryRegions.PrimaryRegion pr
            ,RoadSearchEngine roadSearch){
        RoadInformationPlusRouteIDList uniqueRoads = new RoadInformationPlusRouteIDList();
        WrangleRoadInfo roadWrangler=roadSearch.getWrangleRoadInfo();
        for (String t:lines){
            RoadInformation roadInfo = roadWrangler.apply(t);

            roadInfo.stateName=stateID;
            if(pr!=null)
                roadInfo.localGovernment.set(pr);
            uniqueRoads.add(roadInfo);
        }
        return uniqueRoads.items;
    }

    /**
     * startTime is captured at construction, so elapsed times are measured from when the task
     * creates this object.
     */
    static class SearchResults{
        private File lastFile;
        final long startTime;
        final int total;
        SearchResults(int total){
            this.total=total;
            startTime=System.currentTimeMillis();
        }
        int count=0; // total routes we processed
        int errors=0; // number of routes that failed with an exception
        /** number of routes that had road info, or whose file already existed. */
        int useful=0;
        /**
         * For example, 25 of 200 gives 0.125; a total of 0 returns 0.0 to avoid dividing by zero.
         */
        public double getFraction(){
            if(total>0) {
                return ((double) count) / ((double) total);
            }else
                return 0.0;
        }
        public double getFractionUseful(){
            if(count==0)
                return 0.0;
            else
                return ((double)useful)/((double)count);
        }
        public int getMissed(){
            return count-useful;
        }
        /** percentage of recs that were useful */
        public int getPercentUseful(){
            // For example, useful 2 of count 3 gives 66.67, which rint rounds to 67.
            return (int)Math.rint(getFractionUseful()*100.0);
        }
        public int seconds(){

            // Integer division truncates, so 1999 ms reads as 1 second.
            return (int)((System.currentTimeMillis()-startTime)/1000L);
        }
        public String getStatusLine(){
            // For example, "Found 2 of 3 (67%). Total 200".
            return "Found "+useful+" of "+count+" ("+getPercentUseful()+"%). Total "+total;
        }
        public String getSecondsLine(){
            return TimeframeFormatter.toHHMMSS(System.currentTimeMillis()-startTime);
        }
    }
    /**
     *
     * @param t receives the fraction done so far; returns false to stop
     * @return an error if some of the files were not created as intended
     */
    @Override
    public Exception apply(DoublePredicate t) {
        // Processes the roads in order until either predicate returns false. Each road is counted,
        // skipped if it already has a file and only missing files are wanted, or else searched and
        // saved when results come back. Each processed road is queued for display.
        SearchResults result = new SearchResults(roads.size());
        // Reports 1% before any road is processed.
        t.test(0.01);

        for(RoadInformationPlusRouteID roadInfo:roads){

            if(feedback!=null){
                // Stopping here ends the run before this road is counted.
                boolean shouldContinue = feedback.test(roadInfo.getPrimaryRegionName()+" "+roadInfo.getRouteID()+"\n"+result.getStatusLine()+"\n"+result.getSecondsLine());
                if(!shouldContinue)
                    break;
            }
            // Counted before the try, so failed roads still advance the progress fraction.
            result.count++;
            boolean doThisOne=true;
            RoadInformationSearchedItems searchedItems=new RoadInformationSearchedItems(roadInfo.road);
            try {
                File saveFile = parent.getSaveFile(searchedItems);
                if (saveFile != null) {
                    // A road is skipped only when its save file exists and onlyDoMissing is set; a
                    // null save file never skips.
                    if (saveFile.exists()) {
                        if(onlyDoMissing)
                            doThisOne=false;
                    }
                }
                if(doThisOne) {

                    parent.roadSearch.search(searchedItems);
                    // A road is saved and counted useful only when the search produced both road
                    // info and items; lastFile ends up as the most recent save.
                    if (searchedItems.hasRoadInfo()&&searchedItems.hasItems()) {
                        result.useful++;
                        result.lastFile=parent.save(searchedItems);
                    }
                }else {
                    // A skipped road with an existing file counts as useful without a search.
                    result.useful++;
                }
            }
            catch (Exception e) {
                // An exception ends only this road; the loop goes on to the next one.
                result.errors++;
                if(feedback!=null)
                    feedback.test(e);
                // The message carries the running count, region, road text and additionalInfo,
                // with the original exception as cause.
                err=new Exception(result.count+" "+roadInfo.getPrimaryRegionName()+" "+roadInfo.toString()+" "+roadInfo.road.additionalInfo,e);
            }
            // Polled after every road; returning false stops the run before this road is shown.
            boolean shouldContinue = t.test(result.getFraction());
            if(!shouldContinue){
                break;
            }
            // Skipped roads are not shown; searched roads are queued even if the search failed.
            if(doThisOne) {
                IntersectionLookupController.ShowOneRouteRunnable r = new IntersectionLookupController.ShowOneRouteRunnable(parent, searchedItems, feedback);
                GCFileManager.runLater.accept(r);
            }
        }
        // at the end, load the last route so you can see what it looks like
        IntersectionLookupController.ShowOneRouteRunnable r = new IntersectionLookupController.ShowOneRouteRunnable(parent,feedback);
        GCFileManager.runLater.accept(r);
        // Null when no road failed; otherwise the exception from the last failed road.
        return err;
    }

    /** set the callback that receives progress messages and errors
     */
    @Override
    public void accept(Predicate<Object> f) {
        feedback=f;
    }
}

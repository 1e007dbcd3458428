/*
 * For each intersection parsed from the intersection text, loads the route features for its roads,
 * asks the controller for their intersection points, and writes the intersection text plus the
 * first point's latitude and longitude as a tab-separated line. Intersections are parsed once in
 * the constructor. apply(t) opens the output file and hands it to apply(t,out). Progress goes to
 * t, and after each line a message goes to feedback; either one returning false stops the run
 * early.
 */
package solvedex.filemanager;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.filemanager.roadnameparser.UniqueRoadInformationPlusRouteIDList;

import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

/** A Task that computes the coordinates of each intersection and writes one line per intersection to the output file.
 *
 */
public class IntersectionLookupController_FindIntersections implements Function<DoublePredicate,Exception>,Consumer<Predicate<Object>> {
    /**
     * Must be set through accept before running, because apply(t,out) calls feedback.test without
     * a null check.
     */
    Predicate<Object> feedback;
    final IntersectionLookupController parent;
    final Collection<UniqueRoadInformationPlusRouteIDList> intersections;
    private final File outputFile;

    IntersectionLookupController_FindIntersections(IntersectionLookupController controller, List<String> lines,File outputFile) throws Exception {
        this.parent=controller;
        this.outputFile=outputFile;
        intersections = IntersectionLookupController_DoManyRoutes.createUniqueIntersectionsFromIntersectionText(lines
                , controller.getPrimaryRegionFunction()
                , controller.roadSearch);
    }

    public int getNumberOfIntersections(){
        return intersections.size();
    }
    @Override
    public void accept(Predicate<Object> f) {
        feedback = f;
    }

    @Override
    public Exception apply(DoublePredicate t) {
        PrintWriter out=null;
        try{
            // If the file cannot be opened, the exception is swallowed and out stays null, so
            // lines then go only to feedback.
            out=new PrintWriter(outputFile);
        }catch(Exception e){
        }
        try{
            this.apply(t,out);
        } finally{
            if(out!=null)
                out.close();
        }
        // Always null; exceptions thrown inside apply(t,out) propagate instead.
        return null;
    }


    public IntersectionLookupController_DoManyRoutes.SearchResults apply(DoublePredicate t,PrintWriter out) {
        IntersectionLookupController_DoManyRoutes.SearchResults result = new IntersectionLookupController_DoManyRoutes.SearchResults(intersections.size());
        // Five fixed decimals; for example, 30.2672 becomes "30.26720".
        DecimalFormat df5 = new DecimalFormat("0.00000");
        for(UniqueRoadInformationPlusRouteIDList intersection:intersections) {
            long startThisIntersection=System.currentTimeMillis();

            List<GeoJSONFeatureCollection> routes=parent.loadUserSelectedRouteFeatures(intersection,intersection.getPrimaryRegionName());

            IntersectionLookupController.ComputedIntersectionInfo coordinates = parent.computeIntersections(routes);
            // Whole seconds, truncated.
            long timeThisIntersection=(System.currentTimeMillis()-startThisIntersection)/1000L;
            result.count++;
            // Checked before writing, so a cancelled intersection's line is neither written nor
            // reported.
            boolean shouldContinue = t.test(result.getFraction());
            if(!shouldContinue)
                return result;
            StringBuilder line = new StringBuilder(intersection.toString());
            // Only the first computed point is written; an intersection with no point is written
            // without coordinates and is not counted as useful.
            if(coordinates.size()>0){
                result.useful++;
                line.append('\t');
                line.append(df5.format(coordinates.get(0).getLatitude()));

                line.append('\t');
                line.append(df5.format(coordinates.get(0).getLongitude()));
            }
            if(out !=null) {
                out.println(line.toString());
                // Flushed per line so the file holds every finished intersection if the run stops
                // early.
                out.flush();
            }
            // Carets and tabs become spaces for the status display.
            shouldContinue = feedback.test(line.toString().replace('^',' ').replace('\t',' ')
                    +"\n"+coordinates.numberOfPoints+" points checked in "+timeThisIntersection+" seconds"
                    +"\n"+result.getStatusLine()+"\n"+result.getSecondsLine());
            if(!shouldContinue)
                return result;
        }
        return result;
    }
}

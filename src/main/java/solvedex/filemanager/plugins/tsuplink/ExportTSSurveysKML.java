/*
 * Writes surveys as point placemarks in a KML document titled by the title field. Each placemark
 * is named by survey ID and station ID, placed at the survey's latitude and longitude, and given
 * the same style. Its description is built from route, region, city, road, directionality and
 * description text using a single-space format.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.gcfreader.exports.multi.KMLWriterHelper;

import java.io.File;

/**
 *
 * Writes a list of surveys to a KML file
 */
public class ExportTSSurveysKML implements ExportTSSurveys {

    /**
     * Document title; it must be set before export, which passes it to the KML document.
     */
    public String title;

    public void export(Iterable<TrafficServerSurveyRecord> items, File kmlFile) throws Exception {

        // Every placemark references this one style URL.
        final String styleUrl = "survey";
        //save to KML
        KMLWriterHelper doc = KMLWriterHelper.creatDoc(title);

        for(TrafficServerSurveyRecord survey : items){
            final KMLWriterHelper.KMLDescription descriptionFormat = KMLWriterHelper.createDescription(" ");
            final String description = descriptionFormat.get(
                    survey.getRoute(),
                    survey.getRegion(),
                    survey.getCity(),
                    survey.getRoad(),
                    (survey.getDirection() != 0)? survey.getDirectionality() : null, //don't add N for the direction
                    survey.getDescription()
            );

            doc.addPointFeature(Long.toString(survey.getSurveyID()), survey.getStationID(), description, survey.getCoordinate().getLatitude(), survey.getCoordinate().getLongitude(), styleUrl);
        }
        //write the doc to file
        doc.print(kmlFile);
    }

}

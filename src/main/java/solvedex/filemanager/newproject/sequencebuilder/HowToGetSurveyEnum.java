/*
 * Downloads one survey's details from the traffic server and copies them into a SurveySequenceRec,
 * with one constant per kind of lookup. getSurvey asks the constant for a URL and downloads it
 * into the given file, passing 600 to the loader. Only when the loader reports success does it
 * hand the file to parseAndApply. bysurvey asks for the survey closest to the record's coordinate
 * and reads the first GeoJSON feature of the returned collection. bystation fetches one station
 * feature by station ID and copies its position, speed limit and narrative. The nested
 * SetDirectionCodesEnum chooses how direction codes are written when more than one counter is
 * planned.
 */
package solvedex.filemanager.newproject.sequencebuilder;

import com.vaultagemedia.apputils.Nullifier;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.TrafficServerAddressingHelper;
import solvedex.fieldteam.surveys.SurveySequenceRec;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;

import java.io.File;

/**
 * Ways of downloading survey details from the traffic server and applying the response to a survey sequence record:
 * by the closest survey to the record's coordinate, or by its station ID.
 */
public enum HowToGetSurveyEnum {
    bysurvey {
                @Override
                public String getUrl(TrafficServerAddressingHelper ts, SurveySequenceRec rec) {
                    return ts.getClosestSurvey(rec.getCoordinate(), 100);
                }

                @Override
                public boolean parseAndApply(File saveToFile, SurveySequenceRec rec) throws Exception {
                    GeoJSONFeatureCollection features = GeoJSONParser.parseFeatureCollection(saveToFile);
                    // An empty collection means no survey was returned, so the record is left
                    // untouched and false tells the caller nothing was applied; otherwise only the
                    // first feature is used.
                    if (features.features.size() == 0)
                        return false;
                    applySurveyFeature(features.features.get(0), rec);
                    return true;
                }

                private void applySurveyFeature(GeoJSONFeature feature, SurveySequenceRec target) {
                    // The station ID is set outside the try block below, so it is kept even when
                    // the survey details cannot be read.
                    target.setStationID(feature.properties.getString("stationid"));

                    // These defaults reach the target whenever the survey block throws; a missing
                    // "surveys" array, for example, leaves surveyID 0, speed 0, status null and
                    // description null.
                    long surveyID = 0;
                    double speedKph = 0;
                    int hours = 0;
                    String mobilestatus = null;
                    String notes = null;
                    int countersplanned = 0;
                    int direction = 0;
                    long projectID = 0;

                    // Road and description from the station level take priority; inside the try
                    // they fall back to the survey's own values only when they are null here.
                    String _city = Nullifier.nullify  (feature.properties.getString("city"));
                    String _road = Nullifier.nullify  (feature.properties.getString("road"));
                    String _description = Nullifier.nullify  (feature.properties.getString("description"));
                    String description = null;
                    JSONArrayFacade locations = feature.properties.getArray("locations");

                    try {
                        // Only the first survey in the array is read, and an exception at any step
                        // skips the rest of the block, so values read before the failure are kept
                        // and later ones stay at their defaults.
                        JSONObjectFacade survey_json = feature.properties.getArray("surveys").getObject(0);
                        surveyID = survey_json.getLong("surveyid");
                        speedKph = survey_json.getDouble("speedkph");
                        // hours, countersplanned, projectid and direction have defaults when the
                        // key is absent, while surveyid and speedkph are read with no default.
                        hours = survey_json.getInt("hours", 0);
                        countersplanned = survey_json.getInt("countersplanned", 0);
                        mobilestatus = survey_json.getString("mobilestatus");
                        projectID = survey_json.getLong("projectid", projectID);
                        direction = survey_json.getInt("direction", direction);
                        if (_road == null)
                            _road = survey_json.getString("road");
                        if (_description == null)
                            _description = survey_json.getString("description");

                        // The description joins road, city and description with single spaces,
                        // e.g. "A1", "Leeds", "north" gives "A1 Leeds north".
                        description = Nullifier.nullify (Nullifier.notNull(_road) + " " + Nullifier.notNull(_city) + " " + Nullifier.notNull(_description));
                        notes = Nullifier.nullify  (survey_json.getString("notes"));
                    } catch (Exception e) {
                    }

                    target.setSurveyID(surveyID);
                    target.setSPEEDKPH(speedKph);
                    target.setHOURS(hours);
                    target.setCOUNTERS(countersplanned);
                    // Direction codes are only touched for two or more counters: a positive
                    // direction selects byint, otherwise a present locations array selects
                    // byarray, otherwise none.
                    if (countersplanned > 1) {
                        SetDirectionCodesEnum setDirectionCode = SetDirectionCodesEnum.none;
                        if (direction > 0) {
                            setDirectionCode = SetDirectionCodesEnum.byint;
                        } else if (locations != null)
                            setDirectionCode = SetDirectionCodesEnum.byarray;
                        setDirectionCode.apply(direction, locations, target);
                    }

                    target.setStatus(mobilestatus);

                    target.projectid = projectID;
                    target.description = description;
                    target.setNOTE(notes);
                }
            },
    bystation {
                @Override
                public String getUrl(TrafficServerAddressingHelper ts, SurveySequenceRec rec) {
                    // This lookup uses only the station ID, because the caller picks bystation
                    // when the record's coordinate is not set.
                    return ts.getStation(rec.getStationID()).toString();
                }

                @Override
                public boolean parseAndApply(File saveToFile, SurveySequenceRec target) throws Exception {
                    // The whole response is cast to a single feature. Its geometry's center
                    // becomes the record's coordinate, and the status is always "sched", so the
                    // record is later styled as an install.
                    GeoJSONFeature feature = (GeoJSONFeature)GeoJSONParser.parse(saveToFile);
                    target.getCoordinate().setLatLng(feature.geometry.getCenter().toLatLngHeight());
                    target.setSPEEDKPH(feature.properties.getDouble("speedlimit_kph"));
                    target.setStatus("sched");
                    target.description = feature.properties.getString("narrative");

                    return true;
                }
            };

    public abstract String getUrl(TrafficServerAddressingHelper ts, SurveySequenceRec rec);
    public abstract boolean parseAndApply(File saveToFile, SurveySequenceRec target) throws Exception;

    public final boolean getSurvey(TrafficServerAddressingHelper ts, SurveySequenceRec rec, GCFReaderWebLoader webLoader, File saveToFile) throws Exception{
        String url = getUrl(ts,rec);
        // A false download result returns false without parsing, while exceptions from the loader
        // or the parser propagate to the caller.
        boolean didDownload = webLoader.download(url, saveToFile, 600);
        if (!didDownload)
            return false;
        return parseAndApply(saveToFile, rec);
    }

    enum SetDirectionCodesEnum {
        none {
            @Override
            public void apply(int direction, JSONArrayFacade locations, SurveySequenceRec target) {
                // nothing to do
            }
        },
        byint {
            @Override
            public void apply(int direction, JSONArrayFacade locations, SurveySequenceRec target) {
                // Runs once for each counter already stored on the target by setCOUNTERS in
                // applySurveyFeature.
                for (int c = 0; c < target.getCounters(); c++)
                    target.setDirectionCode(0, "N");
            }
        },
        byarray {
            @Override
            public void apply(int direction, JSONArrayFacade locations, SurveySequenceRec target) {
                // directions in the locations array are not applied
            }
        };

        public abstract void apply(int direction, JSONArrayFacade locations, SurveySequenceRec target);
    }
}

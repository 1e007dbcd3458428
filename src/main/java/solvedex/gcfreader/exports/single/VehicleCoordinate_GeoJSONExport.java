/*
 * Writes one GeoJSON feature for each vehicle observation. canExport accepts only data whose
 * header carries latitude. doExport streams features through GeoJsonFeatureCollectionPrinter. Each
 * feature uses the vehicle id as its id and the vehicle coordinate as its geometry, and its
 * properties hold the time plus the speed in kph when that is nonzero. The printer is closed in a
 * finally block, so the file is closed even if writing fails.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.GeoJsonFeatureCollectionPrinter;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.HashMap;

/**
 * Export the time and location of individual vehicle observation.
 *
 */
public class VehicleCoordinate_GeoJSONExport extends GCFM_SingleFileExport {

    @Override
    public String getId() {
        return "obs_geojson";
    }
       
    @Override
    public String getDescription() {
        return "GEOJson Observations";
    }

    @Override
    public String getOrigin() {
        return null;
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.json.name();
    }   
    
    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount; 
    }    

    @Override
    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
       // Only lat is checked; lacking it gives cannot-export code 122.
       if (!data.header().VV.contains(VehicleFieldsEnum.lat)) {
           return createCannotExportData(data, 122, data.header());
       }
       return null;
    }        
    
    @Override
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
        
        final File result = GCFM_SingleFileExport.newFile(toDir, this, data.getStationID(), null);
        final GeoJsonFeatureCollectionPrinter printer = new GeoJsonFeatureCollectionPrinter(result, true);
        
        try {
            for (VehicleRec v : data.data.observations()) {
                HashMap<String,Object> props = new HashMap<>();
                // A speed of exactly 0 is left out, so a stopped vehicle and a missing speed look
                // the same in the output.
                if (v.speedKph != 0D) {
                    props.put("speedkph", v.speedKph);
                }
                props.put("time", v.getTime());
                // The numeric id is written as a string, for example id 42 becomes "42".
                printer.printFeature(Long.toString(v.id), v.getCoordinate(), props);
            }
        } finally {
            printer.close();
        }  
        return result;
    }    
    
}

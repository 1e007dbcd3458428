/*
 * Turns a GeoJSON feature collection into a list of traffic stations, one per feature, in feature
 * order. The File overload opens a stream, passes it to the InputStream overload and closes it in
 * a finally block, so the stream is closed even when parsing throws. StationCoverageDataDecoder
 * reads each feature's geometry to get a coordinate pair, and the feature's "properties" map
 * supplies the station labels.
 */
package solvedex.gcfreader;

import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.gcfuri.protocol.StationCoverageDataDecoder;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GCFParser  {
  
  
  
  public List<RawTrafficDataStation> parseRegions(File geojson) throws Exception {
    FileInputStream reader = new FileInputStream(geojson);
    try {
      return parseRegions(reader);
    } finally {
      reader.close();
    }
  }
  
  /** Parses stations of interest from a geojson file. **/
  public List<RawTrafficDataStation> parseRegions(InputStream reader) throws Exception {
    Map<String,Object> all = SimpleJSONParser.parseObject(reader, null);
    
    // A document without a "features" key gives null here, and the loop then throws
    // NullPointerException; an empty array gives an empty result list.
    List features = (List)all.get( "features");
    
    ArrayList<RawTrafficDataStation> result = new ArrayList<RawTrafficDataStation>();
    
    for(int i=0;i<features.size();i++) {
      Map<String,Object> feature = (Map)features.get(i);
      
      double[] latLng = StationCoverageDataDecoder.parseShape(feature).getLngLat();
      
      Map<String,Object> properties = (Map)feature.get("properties");
      
      RawTrafficDataStation station=new RawTrafficDataStation();
      // Casting a non-string "notes" or "station_id" value throws ClassCastException. A feature
      // with no "properties" object throws NullPointerException before any station is added for
      // it.
      station.SL.addStationLabel(StationLabelElementField.description, (String)properties.get("notes"));
      station.SL.addStationLabel(StationLabelElementField.regionname, (String)properties.get("station_id"));
      // The feature's top-level "id", not a property, is stored as the station's label under the
      // "trafficserver" system name.
      station.SL.addOtherSystemStationLabel("trafficserver", feature.get("id"));
      
      station.SG.setLatLng(latLng);
      
      result.add(station);
      }
    
    
    
    return result;
    
    
    }
  
  
  
}

/*
 * Turns the Placemarks of a KML file into station headers. readStations decodes every Placemark
 * and tests the first one against each multi-reader, then each single reader, and the first reader
 * that accepts it handles the whole file. If none accepts it, DefaultPlacemarkReader does. Reader
 * classes are loaded by name through reflection, so each needs a no-argument constructor and must
 * implement the interface its array implies. Headers are kept in a map keyed by the upper-cased
 * station ID, so placemarks that share an ID merge into one header.
 */
package solvedex.gcconvert;

import com.google.kml.KMLDecoder;
import com.google.kml.Placemark;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class KMLToStationConverter extends TabularStationConverter {

  /**
   * Fully qualified single-placemark readers, tried in array order; the first whose isValid
   * accepts the file's first Placemark wins, so order decides precedence when several readers
   * could accept it.
   */
  public String[] readerClassNames = new String[] {
    "solvedex.gcconvert.vicroads.VicRoadsPlacemarkReader",
    "solvedex.gcconvert.vicroads.SimpleGoogleMapsInputKMLPlacemarkReader",
    "solvedex.gcconvert.vicroads.BassCoastPlacemarkReader",
    "solvedex.gcconvert.nsw.PaulsPlacemarkReader",
    "solvedex.gcconvert.nsw.ShoalhavenPlacemarkReader"
  };

  /**
   * Readers that turn the whole Placemark list into headers at once; they are tried before every
   * entry of readerClassNames.
   */
  public String[] multiReaderClassNames = new String[] {
    "solvedex.gcconvert.trafficserver.SingleIntersectionKMLFileReader",
    "solvedex.gcconvert.trafficserver.MultiIntersectionKMLFileReader"
  };

  
  @Override
  public String getID() {
    return "kml_station";
  }

  /**
   * Wraps any checked failure from readStations, including reflection or cast errors from loading
   * readers, in a RuntimeException so the method fits the Function signature.
   */
  @Override
  public Iterable<RawTrafficDataHeader> apply(File t) {
    try {
      return readStations(t);
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns the first non-null value produced by the extractors in array order, or null when all
   * of them yield null or the array is empty.
   */
  private String cycleReaders(Placemark pm,Function<Placemark,String> []values) {
    for (Function<Placemark,String> s : values) {
      String result = s.apply(pm);
      if (result !=null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Expects an already lower-cased name; for example "roads.kml.xml" matches, while "roads.KML"
   * only matches after lower-casing.
   */
  public static boolean matchName(String lwrCasename) {
    return lwrCasename.endsWith(".kml") || lwrCasename.endsWith(".kml.xml");
  }
  
  @Override
  public boolean matches(String firstLine, File wholeFile) {
    String lwrCasename = wholeFile.getName().toLowerCase();
    if (matchName(lwrCasename) && firstLine.startsWith("<")) {
      return true;
    }
    return false;
  }
  
  /**
   * reads the Placemarks of a KML file and converts them to station headers
   *
   * @return the station headers
   */
  public Iterable<RawTrafficDataHeader> readStations(File file) throws Exception {
    // Keys are upper-cased station IDs, so "abc1" and "ABC1" end up in the same header; values()
    // gives no particular order.
    Map<String, RawTrafficDataHeader> stations = new HashMap<>();

    List<Placemark> placeMarks = KMLDecoder.readPlacemarks(file);
    
    if (placeMarks.size()==0) {
      return stations.values();
    }
    
    // Only the first Placemark decides which reader handles the file, so a file that mixes layouts
    // is read entirely with the reader chosen for its first entry.
    Placemark firstPlacemark = placeMarks.get(0);
    
    for (String readerClassName : multiReaderClassNames) {
      KMLPlacemarkMultiReader placemarkReader = (KMLPlacemarkMultiReader)Class.forName(readerClassName).newInstance();
      if (placemarkReader.isValid(firstPlacemark)) {
        List<RawTrafficDataHeader> headers = placemarkReader.convertMulti(file.getName(),placeMarks);
        for (RawTrafficDataHeader h : headers) {
          if (h!=null) {
            // Null headers from the multi-reader are dropped, and a later header with the same
            // upper-cased ID replaces the earlier one.
            stations.put(h.S.SI.getValue().toUpperCase(), h);
          }
        }
        return stations.values();
      }
    }
    
    for (String readerClassName : readerClassNames) {
      KMLPlacemarkReader  placemarkReader = (KMLPlacemarkReader)Class.forName(readerClassName).newInstance();
      if (placemarkReader.isValid(firstPlacemark)) {
        return readPlacemarks(placemarkReader,placeMarks,stations);
      }
    }
    
    // Fallback reader; its isValid is never consulted, so it reads whatever fields are present.
    KMLPlacemarkReader  placemarkReader = new DefaultPlacemarkReader();
    return readPlacemarks(placemarkReader,placeMarks,stations);
  }

  private Collection<RawTrafficDataHeader> readPlacemarks(KMLPlacemarkReader placemarkReader,List<Placemark> placeMarks,Map<String, RawTrafficDataHeader> stations) throws Exception {
    
      for (Placemark pm : placeMarks) {
        // The reader holds the current Placemark as state, so set must precede the getter calls
        // made in readPlacemarkAttributes.
        placemarkReader.set(pm);
        readPlacemarkAttributes(pm, placemarkReader, stations);
      }

    return stations.values();
  }

  /**
   * Merges one Placemark into the result map. Fields the reader does not supply fall back to raw
   * Placemark values, and placemarks without a point contribute nothing.
   */
  private void readPlacemarkAttributes(Placemark pm,
          KMLPlacemarkReader interpretPlacemarks,
          Map<String, RawTrafficDataHeader> result) throws Exception {
    String stationID = interpretPlacemarks.getStationID();
    String description = interpretPlacemarks.getDescription();
    String road = interpretPlacemarks.getRoad();
    String[] directionCode = interpretPlacemarks.getDirections();
    String group = interpretPlacemarks.getGroup();
    String city = interpretPlacemarks.getCity();
    String href = null;

    if (stationID==null) {     
      // When the reader gives no ID, the Placemark id is used first and then its name.
      stationID = cycleReaders(pm,
        new Function[] {
          PlacemarkFieldReader.id,
          PlacemarkFieldReader.name
        }
      );
    }
    
    if (description==null) {
      description = PlacemarkFieldReader.description.apply(pm);
    }
    
    // The link is taken from the final description, including a fallback description read straight
    // from the Placemark.
    href = getHRef(description);

    // The ID is upper-cased only here, so a Placemark with a point still needs a non-null ID;
    // without a point, the Placemark is skipped even if it has an ID.
    if (pm.point() != null) {
      RawTrafficDataHeader header = result.get(stationID.toUpperCase());
      if (header == null) {
        header = new RawTrafficDataHeader();
        header.S.SI.set(stationID);
        result.put(stationID.toUpperCase(), header);
      }
      // When placemarks share an ID, each one overwrites the coordinate, so the last one read
      // decides the location, while labels and channels accumulate.
      header.S.SG.point.setLatLng(pm.point().coordinate.toLatLngHeight());

      if (description != null) {
        header.S.SL.addStationLabel(StationLabelElementField.description, description);
      }
      if (road != null) {
        header.S.SL.addStationLabel(StationLabelElementField.pathname, road);
      }
      if (group != null) {
        header.S.SL.addStationLabel(StationLabelElementField.groupname, group);
      }
      if (city != null) {
        header.S.SL.addStationLabel(StationLabelElementField.urbanareaname, city);
      }

      if (directionCode != null) {
        for (int i = 0; i < directionCode.length; i++) {
          String dc = directionCode[i];
          // Channels are numbered after those already on the header; for example, a header with 2
          // channels and directions {"N","S"} gains channels 3 and 4.
          ChannelData cd = header.S.addChannel(header.S.getNumberOfChannels() + 1);
          try {
            // First tries the lower-cased text as an enum constant name. Any failure, including a
            // null entry, falls back to ChannelDirEnum.fromLabel on the original text.
            cd.to1.setDir(ChannelDirEnum.valueOf(dc.toLowerCase()));
          }
          catch (Throwable t) {
            cd.to1.setDir(ChannelDirEnum.fromLabel(dc));
          }
        }
      }

      if (href != null) {
        header.S.SL.addOtherSystemStationLabel("href",href);
      }
    }
  }

  private String getHRef(String text) {
    if (text==null) return null;
    
    // just get the first
    int pos1 = text.indexOf("\"http");
    if (pos1>-1) {
      int pos2 = text.indexOf('"',pos1+8);
      if (pos2!=-1) {
        return text.substring(pos1+1,pos2);
      }
    }
    
    return null;
  }
  
  /**
   * Common acceptance test used by readStations to pick a reader from the first Placemark.
   */
  public static interface _KMLPlacemarkReader {
    public boolean isValid(Placemark pm);
  }
  
  public static interface KMLPlacemarkMultiReader extends _KMLPlacemarkReader {
    /**
     * Receives the file name and every Placemark; the returned list may contain nulls, which
     * readStations skips.
     */
    public List<RawTrafficDataHeader> convertMulti(String fileName,List<Placemark> placemarks) throws Exception;
  }
  
  /**
   * reads information from a placemark
   */
  public static interface KMLPlacemarkReader extends _KMLPlacemarkReader {
    
    public void set(Placemark pm);
    
    public String getStationID();
    
    public String getRegion();
    
    public String getRouteID();
    
    public String getRoad();
    
    public String getDescription();

    public String [] getDirections();

    public String getGroup();
    
    public String getCity();
  }
  
  /**
   * Extractors for standard Placemark fields. The folder variants read the Placemark's container,
   * and none always yields null.
   */
  enum PlacemarkFieldReader implements Function<Placemark,String> {
    none,
    id,
    name,
    description,
    foldername,
    folderdescription;
    
    @Override
    public String apply(Placemark pm) {
      switch (this) {
        case id: {
          return pm.id;
        }
        case name: {
          return pm.name;
        }
        case description: {
          return pm.description;
        }
        case foldername: {
          return pm.getContainer().name;
        }
        case folderdescription: {
          return pm.getContainer().description;
        }
      }
      return null;
    }    
  }
  
  static class PlacemarkFieldReader_ExtendedDataUntyped 
          implements Function<Placemark,String> {
    private final String edName;

    PlacemarkFieldReader_ExtendedDataUntyped(String edName) {
      this.edName = edName;
    }
    

    @Override
    public String apply(Placemark pm) {
      return pm.getDataItemValue(edName);
    }
  }
  
  static class PlacemarkFieldReader_ExtendedDataSchema 
          implements Function<Placemark,String> {
    private final String edName;

    PlacemarkFieldReader_ExtendedDataSchema(String edName) {
      this.edName = edName;
    }

    @Override
    public String apply(Placemark pm) {
      return pm.getSchemaDataItem(edName);
    }
  }  
  
  /**
   * Maps a field spec to an extractor. An exact enum name such as "name" is used directly;
   * "untyped_road" reads the ExtendedData item "road" (the 8-character prefix is dropped);
   * "schema_x" reads schema data item "x" (the 7-character prefix is dropped); anything else gives
   * none, which always returns null.
   */
  public static Function<Placemark,String> createFieldReader(String fieldid) {
    try {
      return PlacemarkFieldReader.valueOf(fieldid);
    }
    catch (Exception e) {
      if (fieldid.startsWith("untyped_")) {
        return new PlacemarkFieldReader_ExtendedDataUntyped(fieldid.substring(8));
      }
      else if (fieldid.startsWith("schema_")) {
        return new PlacemarkFieldReader_ExtendedDataSchema(fieldid.substring(7));
      }
      else {
        return PlacemarkFieldReader.none;
      }
    }
  }
  
  /**
   * Generic reader built from one extractor per field. It accepts a Placemark when the description
   * extractor returns non-null, and it never reports directions.
   */
  public static class DefaultPlacemarkReader implements KMLPlacemarkReader {
    
    /**
     * Current Placemark, set by set(); every getter reads from it, so getters called before set()
     * read a null Placemark.
     */
    private Placemark pm;
    
    private final Function<Placemark,String> stationID;
    private final Function<Placemark,String>  description;
    private final Function<Placemark,String> region;
    private final Function<Placemark,String> road;
    private final Function<Placemark,String> route;
    private final Function<Placemark,String> group;
    private final Function<Placemark,String> city;

    /**
     * Defaults: the ID comes from the Placemark name, the group from its folder name, and region,
     * road, route and city from the untyped ExtendedData items of those names.
     */
    public DefaultPlacemarkReader() {
      this(PlacemarkFieldReader.name,
              PlacemarkFieldReader.description,
              KMLToStationConverter.createFieldReader("untyped_region"),
              KMLToStationConverter.createFieldReader("untyped_road"),
              KMLToStationConverter.createFieldReader("untyped_route"),
              PlacemarkFieldReader.foldername,
              KMLToStationConverter.createFieldReader("untyped_city"));
    }

    public DefaultPlacemarkReader(
            Function<Placemark,String> stationField,
            Function<Placemark,String> descriptionField,
            Function<Placemark,String> regionField,
            Function<Placemark,String> roadField,
            Function<Placemark,String> routeField,
            Function<Placemark,String> groupField,
            Function<Placemark,String> cityField
    ) {
      this.stationID = stationField;
      this.description = descriptionField;
      this.region = regionField;
      this.road = roadField;
      this.route = routeField;
      this.group = groupField;
      this.city = cityField;
    }

    @Override
    public boolean isValid(Placemark pm) {
      return description.apply(pm)!=null;
    }

    @Override
    public void set(Placemark value) {
      pm = value;
    }
    
    @Override
    public String getStationID() {
      return stationID.apply(pm);
    }

    @Override
    public String getRegion() {
      return region.apply(pm);
    }

    @Override
    public String getRouteID() {
      return route.apply(pm);
    }

    @Override
    public String getRoad() {
      return road.apply(pm);
    }

    @Override
    public String getDescription() {
      return description.apply(pm);
    }
    
    @Override
    public String getGroup() {
      return group.apply(pm);
    }

    @Override
    public String getCity() {
      return city.apply(pm);
    }


    @Override
    public String[] getDirections() {
      // Always empty, so stations read through this reader get no channels.
      return new String[0];
    }
    
  }
  

  
}

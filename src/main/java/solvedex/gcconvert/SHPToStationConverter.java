/*
 * Reads a Shapefile and makes one station header per point record, and for multi-point records
 * from the first point only. DBF column names are first matched to header fields by name rules,
 * then each record's attribute row fills its header. After all records are read, headers still
 * lacking an ID get their 1-based position as ID, and every header records the shapefile as its
 * source. Coordinates pass through the wodonga conversion unless methodOfLL is changed. matches
 * always returns false, so this converter never claims a file by its first line.
 */
package solvedex.gcconvert;

import com.vaultagemedia.apputils.Nullifier;
import com.vaultagemedia.io.dbf.DBFField;
import com.vaultagemedia.io.shp.SHPFileReader;
import com.vaultagemedia.io.shp.ShapefileRecord;
import com.vaultagemedia.io.shp.shapes.EnumSHPs;
import com.vaultagemedia.io.shp.shapes.MultiPoint;
import com.vaultagemedia.io.shp.shapes.Point;
import com.vaultagemedia.math.RedfearnTransform;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationGPS;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts (Shapefile) SHP file to station information
 */
public class SHPToStationConverter extends TabularStationConverter {
  
  @Override
  public String getID() {
    return "shp_station";
  }

  @Override
  public Iterable<RawTrafficDataHeader> apply(File t) {
    try {
      return convert(t);
    }
    catch (Exception e) {
      // RawFmtUtils.throwException handles the failure; null is returned only if that call does
      // not throw.
      RawFmtUtils.throwException(this, null, e);
      return null;
    }
  }

  private List<RawTrafficDataHeader> convert(File shpfile) throws Exception {
    List<RawTrafficDataHeader> result = new ArrayList<>();
    HeaderFieldMatchups matchups = new HeaderFieldMatchups();
    SHPFileReader sfr = new SHPFileReader(shpfile);
    try {

      // Column matching is case-insensitive, and a later column overrides an earlier match for the
      // same field; for example, with both "ID" and "SITE" the SITE column supplies the ID. "Site
      // Location" fails the exact "site" test and lands in description through the "site locat"
      // prefix.
      for (int f = 0; f < sfr.getDBFHeader().getFieldCount(); f++) {
        DBFField field = sfr.getDBFHeader().fieldArray[f];
        String lwrCase = field.getName().toLowerCase();
        if (lwrCase.equals("id") || lwrCase.equals("fid") || lwrCase.equals("site")) {
          matchups.stationID = new HeaderFieldMatchup(f);
        } else if (lwrCase.startsWith("desc") || lwrCase.startsWith("site locat")) {
          matchups.description = new HeaderFieldMatchup(f);
        } else if (lwrCase.startsWith("road")) {
          matchups.pathname = new HeaderFieldMatchup(f);
        } else if (lwrCase.startsWith("notes")) {
          matchups.notes = new HeaderFieldMatchup(f);
        } else if (lwrCase.startsWith("speed") || lwrCase.equals("psl")) {
          matchups.speedlimit = new HeaderFieldMatchup(f);
        }
      }

      for (ShapefileRecord rec = sfr.next(); rec != null; rec = sfr.next()) {
        toRawTrafficDataHeader(rec, matchups, result);
      }
      // IDs come from the position in the result, not from a count of missing IDs; for example, if
      // only the third header lacks an ID it gets "3".
      int siteID = 0;
      for (RawTrafficDataHeader h : result) {
        ++siteID;
        if (!h.S.SI.isSet()) {
          h.S.SI.set(Integer.toString(siteID));
        }
        h.F.FV.addSourceFile(shpfile);
      }
    } finally {
      // The reader is closed even when a record fails to convert.
      sfr.close();
    }
    return result;
  }

  /**
   * Shape types other than point and multi-point add nothing; all points of a multi-point record
   * share one attribute row.
   */
  private void toRawTrafficDataHeader(ShapefileRecord shpRecord, HeaderFieldMatchups matchups, List<RawTrafficDataHeader> result) throws Exception {
    int shape = shpRecord.getShape();
    if (shape == EnumSHPs.POINT.getValue()) {
      RawTrafficDataHeader header = new RawTrafficDataHeader();
      Point pt = (Point) (Object) shpRecord;
      matchups.methodOfLL.set(pt.x, pt.y, header.S.SG);
      matchups.set(shpRecord.getDBFData(), header);
      result.add(header);
    }
    if (shape == EnumSHPs.MULTI_POINT.getValue()) {
      MultiPoint pts = (MultiPoint) (Object) shpRecord;
      for (Point pt : pts.points) {
        RawTrafficDataHeader header = new RawTrafficDataHeader();
        matchups.methodOfLL.set(pt.x, pt.y, header.S.SG);
        matchups.set(shpRecord.getDBFData(), header);
        result.add(header);
        // only the first point of the record becomes a station
        break;
      }
    }
  }

  static enum MethodOfLatLng {

    normal {

      @Override
      public void set(double x, double y, StationGPS SG) throws Exception {
        // Treats y as latitude and x as longitude.
        SG.point.setLatLng(y, x);
      }
    },
    wodonga {

      @Override
      public void set(double x, double y, StationGPS SG) throws Exception {
        // A new transform is created for each point; it uses the AMG2 parameter set and stores the
        // returned coordinate array as the station point.
        RedfearnTransform transform = new RedfearnTransform();
        transform.params.setToAMG2();
        double[] latLng = transform.ConvertToLL(55, x, y);
        SG.point.setLatLng(latLng);
      }
    };

    public abstract void set(double x, double y, StationGPS SG) throws Exception;
  }

  @Override
  public boolean matches(String firstLine, File wholeFile) {
    return false;
  }

  static class HeaderFieldMatchup {

    public final int column;

    public HeaderFieldMatchup(int c) {
      this.column = c;
    }

    /**
     * Reads the record cell at the matched column, passed through Nullifier.nullify before use.
     */
    private String get(Object[] dbfRecrd) {
      return Nullifier.nullify(dbfRecrd[column]);
    }
  }

  static class HeaderFieldMatchups {

    /**
     * Default coordinate method for every record of the file.
     */
    MethodOfLatLng methodOfLL = MethodOfLatLng.wodonga;
    public HeaderFieldMatchup stationID;
    public HeaderFieldMatchup pathname;
    public HeaderFieldMatchup description;
    public HeaderFieldMatchup urbanarea;
    public HeaderFieldMatchup speedlimit;
    public HeaderFieldMatchup notes;

    /**
     * Copies each matched column into the header; unmatched fields are left untouched. Notes
     * replace F.FE only when the cell yields non-null, so an empty cell keeps any earlier value.
     */
    private void set(Object[] dbfRecrd, RawTrafficDataHeader target) {
      if (stationID != null) {
        target.S.SI.set(stationID.get(dbfRecrd));
      }
      if (pathname != null) {
        target.S.SL.addStationLabel(StationLabelElementField.pathname, pathname.get(dbfRecrd));
      }
      if (description != null) {
        target.S.SL.addStationLabel(StationLabelElementField.description, description.get(dbfRecrd));
      }
      if (urbanarea != null) {
        target.S.SL.addStationLabel(StationLabelElementField.urbanareaname, urbanarea.get(dbfRecrd));
      }
      if (speedlimit != null) {
        target.S.SL.addStationLabel(StationLabelElementField.speedlimit, speedlimit.get(dbfRecrd));
      }
      if (notes != null) {
        String fe = notes.get(dbfRecrd);
        if (fe != null) {
          target.F.FE = fe;
        }
      }
    }
  }
}

/*
 * Turns text lines of station records into TMG2022MicromobilityStationRecord objects, one record
 * per line, in file order. Each line is split with the count record printer's delimiter and read
 * field by field in the order the station printer writes them.
 */
package solvedex.traffic.formats.usa;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.Nullifier;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TMG2022MicromobilityStationRecordDecoder {

  public static List<TMG2022MicromobilityStationRecord> load(File f) throws IOException {
    List<TMG2022MicromobilityStationRecord> result = new ArrayList<>();
    List<String> lines = CopyUtils.loadStrings(f);
    for(String line: lines) {
      result.add(parseLine(line));
    }
    return result;
  }

  public static TMG2022MicromobilityStationRecord parseLine(String line) {
    TMG2022MicromobilityStationRecord result = new TMG2022MicromobilityStationRecord();
    String[] fields = RawFmtUtils.split(line, TMG2022MicromobilityCountRecordPrinter.DELIM);
    // Index 0 holds the record type and is skipped.
    int i=1;
    // SFIPS must be an integer or parseInt throws NumberFormatException, whereas CFIPS and both
    // years fall back to 0.
    result.COMMON.SFIPS = Integer.parseInt(fields[i++]);
    result.CFIPS = parseInt(fields[i++],0);
    result.COMMON.RAI.setCode(fields[i++]); 
    result.COMMON.SID = Nullifier.nullify(fields[i++]);
    // Latitude and longitude have no fallback; an unparsable value throws.
    result.LAT = Double.parseDouble(fields[i++]);
    result.LONG = Double.parseDouble(fields[i++]);
    result.FCAT.setCode(fields[i++]);
    // Empty codes give _Z and _T; an unknown code makes valueOf throw.
    result.TS = TMG2022MicromobilityTypeOfSensor.fromCode(fields[i++]);
    result.PCP = TMG2022MicromobilityPrimaryCountPurpose.fromCode(fields[i++]);
    result.YEARE = parseInt(fields[i++],0);
    result.YEARD = parseInt(fields[i++],0);
    // An unknown route sign code gives null rather than throwing.
    result.PRS = TMG2022PostedRouteSign.fromCode(fields[i++]);
    result.PRSN = Nullifier.nullify(fields[i++]);
    result.ON = Nullifier.nullify(fields[i++]);
    return result;
  }

  /**
   * Returns defaultValue on any failure, including null or blank text; for example "" gives 0.
   */
  private static int parseInt(String value,int defaultValue) {
    try {
      return Integer.parseInt(value);
    }catch(Exception e) {
      return defaultValue;
    }
  }

}

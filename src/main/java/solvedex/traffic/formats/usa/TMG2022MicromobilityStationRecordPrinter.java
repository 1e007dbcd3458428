/*
 * Builds the delimited text line for one station record, starting with its type "L" and appending
 * the fields in the order the decoder reads them, using the count record printer's shared append.
 */
package solvedex.traffic.formats.usa;

import static solvedex.traffic.formats.usa.TMG2022MicromobilityCountRecordPrinter.append;

import java.text.DecimalFormat;
import java.util.Objects;

public class TMG2022MicromobilityStationRecordPrinter {

  public static String toString(TMG2022MicromobilityStationRecord station) {

    // Six decimals, so a latitude of 40.5 is written as "40.500000".
    DecimalFormat df6 = new DecimalFormat("0.000000");
    Objects.requireNonNull(station);
    StringBuilder result = new StringBuilder(station.MSRI);
    append(station.COMMON.SFIPS, result);
    append(station.CFIPS, result);
    append(station.COMMON.RAI.getId(), result);
    append(station.SID(), result);
    append(df6.format(station.LAT), result);
    append(df6.format(station.LONG), result);
    append(station.FCAT.getId(), result);
    append((station.TS!=null) ? station.TS.getId(): null, result);
    append((station.PCP!=null) ? station.PCP.getId(): null, result);
    // A year of 0 or less, the decoder's fallback for a blank year, is passed as null rather than
    // as a number.
    append((station.YEARE>0) ? Integer.toString(station.YEARE): null, result);
    append((station.YEARD>0) ? Integer.toString(station.YEARD): null, result);
    append((station.PRS!=null) ? station.PRS.getId(): null, result);
    append(station.PRSN, result);
    append(station.ON, result);
    return result.toString();

  }

}

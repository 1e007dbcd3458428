/*
 * Summarises a validated file in one constructor pass. It counts the error-free records of each
 * type and decodes the stored lines again into RawTrafficData, with body records included. It then
 * parses the file name and adds each tally's counts to either full-hour or sub-hour totals. Decode
 * and file name failures are swallowed, so a caller may find summary null or the name unparsed.
 */
package solvedex.traffic.formats.validator;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataRecordSummary;
import solvedex.traffic.formats.EnumRecordType;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyCountFields;
import solvedex.traffic.formats.VehicleTallyRec;

/** Information about some loaded data, for example the summary of data in the body of the file.
 */
public class GCFormatDataInfo {
  
  /**
   * Indexed by EnumRecordType ordinal; records carrying only warnings are still counted, records
   * with any error are not.
   */
  private int[] numberOfRecs = new int[EnumRecordType.values().length];

  public int countRecords(EnumRecordType recType) {
    return numberOfRecs[recType.ordinal()];
  }
  
  public final RawTrafficDataFilename fileName = new RawTrafficDataFilename();
  public final RawTrafficData rawData = new RawTrafficData();
  public RawTrafficDataRecordSummary summary;
  
  public int getNumberOfChannels() {
    return rawData.header.S.getNumberOfChannels();
  }
  
  public TallyDurationEnum getTallyDuration() {
    return rawData.header.T.TD;
  }
  
  /**
   * A station ID taken from the file name wins over the header SI value.
   */
  public String getStationID() {
    if (fileName.getStationID() != null) {
      return fileName.getStationID();
    }
    return rawData.header.S.SI.getValue();
  }
  
  public GCFormatDataInfo(GCFormatValidationStructure structure) {
    for (GCFormatValidationRecord rec : structure.records) {
      if (!rec.hasError()) {
        numberOfRecs[rec.recType.ordinal()]++;
      }
    }
    
    RawTrafficDataFileTXTDecoder decoder = new RawTrafficDataFileTXTDecoder();
    // The body must be loaded, or rawData.tallies() below would have nothing to total.
    decoder.options.setAddBody(true);
    try {
      // If load throws, summary is left null.
      summary = decoder.load(structure.toStrings(), rawData);
    } catch (Exception e) {
      // ignore
    }
    
    try {
      fileName.fromString(structure.fileName);
    } catch (Exception e) {
      // ignore errors
    }
        
    trafficmonitoring_hours = new TrafficMonitoringTallyCountFields();
    trafficmonitoring_subhours = new TrafficMonitoringTallyCountFields();
    
    // Runs after decoding because the tallies come from rawData.
    for (VehicleTallyRec rec : rawData.tallies()) {
      if (rec.isFullHour()) {
        trafficmonitoring_hours.addToTotals(rec.trafficmonitoring);
      } else {
        trafficmonitoring_subhours.addToTotals(rec.trafficmonitoring);
      }
    }
  }
  
  public final TrafficMonitoringTallyCountFields trafficmonitoring_hours;
  public final TrafficMonitoringTallyCountFields trafficmonitoring_subhours;
}

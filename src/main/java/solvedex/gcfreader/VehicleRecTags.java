/*
 * Keeps an in-memory list of tagged vehicles, each stored as a partial copy of a VehicleRec that
 * carries its tag in vclassType[1]. set adds or removes by tag, and find matches records with
 * compareTo. _add rejects a vehicle already present, so set and load hold each vehicle at most
 * once. store writes the list as a raw traffic text file, and load clears the list and rebuilds it
 * from such a file.
 */
package solvedex.gcfreader;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class VehicleRecTags implements Iterable<VehicleRec> {
    private final List<VehicleRec> records = new ArrayList<>(); 

    /**
     * A tag of 0 or below removes the vehicle; set on a vehicle already tagged keeps its existing
     * tag, since _add refuses duplicates.
     */
    public void set(VehicleRec veh, long pageID, int tagID) {
        if (tagID > 0) {
            _add(veh, tagID);
        } else {
            remove(veh);
        }
    }
    
    public int size() {
        return records.size();
    }
    
    private boolean remove(VehicleRec veh) {
        int t = find(veh);
        if (t > -1) {
            return records.remove(t) != null;
        } 
        return false;
    }
    
    private boolean _add(VehicleRec veh, int tagID) {
        if (find(veh) > -1) {
            return false;
        }
        // The copy, not the caller's record, is stored and tagged, so setting the tag leaves veh
        // unchanged.
        VehicleRec cloned = VehicleRec.createNoTZ(veh.channelID, veh.getTime()); // copy only selected fields into a new record
        cloned.id = veh.id;
        cloned.speedKph = veh.getSpeedKph();
        cloned.naxles = (veh.naxles());
        // Surface temperature is copied only when the source has a temperature whose surface value
        // is set.
        if (veh.hasTemperature() && veh.getTemperature().surface.isSet()) {
            cloned.getTemperature().surface.C = veh.getTemperature().surface.C;
        }
        cloned.wheelbaseMeters = VehicleFieldsEnum.wbase.getNumber(veh).doubleValue();
        cloned.setTCValue(veh.getTCValue());
        setTagID(tagID, cloned);
        records.add(cloned);
        return true;
    }

    public static void setTagID(int tagID, VehicleRec target) {
        target.otherClassifications.vclassType[1] = tagID;
    }
    
    public static int getTagID(VehicleRec target) {
        return target.otherClassifications.vclassType[1];
    }
    
    /**
     * sequenceID is the position in the list; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public int getTagID(int sequenceID) {
        VehicleRec t = records.get(sequenceID);
        return getTagID(t);
    }
       
    /**
     * Linear scan returning the first index whose record compares equal to veh, or -1.
     */
    public int find(VehicleRec veh) {
        for (int i=0; i < records.size(); i++) {
            VehicleRec t = records.get(i);
            if (t.compareTo(veh) == 0) {
                return i;
            }
        }
        return -1;
    }
    
    public boolean isTagged(VehicleRec veh) {
        return find(veh) > -1;
    }
    
    public void clear() {
        records.clear();
    }
    
    /**
     * Writes a header with the current time as file date, a description label and six vehicle
     * fields, adds each channel once, then all stored records as observations.
     */
    public void store(File vehTagFile) throws Exception {
        RawTrafficData rtd = new RawTrafficData();
        rtd.header.F.FD = System.currentTimeMillis();
        
        rtd.header.S.SL.addStationLabel(StationLabelElementField.description, "Vehicle tags");
        rtd.header.VV.addField(VehicleFieldsEnum.vehicleid);
        rtd.header.VV.addField(VehicleFieldsEnum.vclass);
        rtd.header.VV.addField(VehicleFieldsEnum.naxles);
        rtd.header.VV.addField(VehicleFieldsEnum.speed);
        rtd.header.VV.addField(VehicleFieldsEnum.wbase);
        rtd.header.VV.addField(VehicleFieldsEnum.vclass1);

        for (VehicleRec r : records) {
            if (! rtd.header.S.hasChannel(r.channelID)) {
                rtd.header.S.addChannel(r.channelID);
            }
            rtd.addObservation(r);
        }
        RawTrafficDataFileTXTEncoder.writeData(vehTagFile, rtd);
    }
    
    public void load(File gcFile) throws Exception {
        clear();
        Collection<VehicleRec> taggedVehs = new ArrayList<>();
        // A null or missing file leaves the list empty rather than failing.
        if (gcFile != null && gcFile.exists()) {
            taggedVehs = RawTrafficDataFileTXTDecoder.loadFromFile(gcFile, true).observations();
        }
        for (VehicleRec veh : taggedVehs) {
            int tagID = getTagID(veh);
            // Records with no tag, or a tag below 1, are loaded with tag 1.
            if (tagID < 1) {
                tagID = 1;
            }
            _add(veh, tagID);
        }
    } 

    @Override
    public Iterator<VehicleRec> iterator() {
        return records.iterator();
    }
    
}

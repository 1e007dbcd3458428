/*
 * Adapts a relay asset record to IdDesc for a choice list. The id is the asset ID, and the
 * description adds the count of unclaimed files for one counter type and, when it is known, their
 * end date.
 */
package solvedex.filemanager.newproject.axletubeconverters;

import solvedex.relay.io.gcfm.GCFMCounterTypeInfo;
import solvedex.relay.io.gcfm.GCFMRawFileAssetInfo;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawFmtUtils;

public class GCFMRawFileAssetInfoPlusText implements IdDesc {

    final GCFMRawFileAssetInfo info;
    final GCFMCounterTypeInfo rr3;
    
    GCFMRawFileAssetInfoPlusText(GCFMRawFileAssetInfo assetInfo, String ctID){
        this.info = assetInfo;
        // Looked up once here; Main passes only assets already filtered to have info for this
        // counter type, which getDescription relies on.
        this.rr3 = info.getCounterTypeInfo(ctID);
    }

    @Override
    public String getId() {
        return info.ID;
    }

    @Override
    public String getDescription() {
        // Gives "A1 [3]" for asset A1 with three unclaimed files and no end time, or "A1 [3
        // <date>]" when an end time exists.
        StringBuilder result = new StringBuilder(info.ID);
        result.append(" [");
        result.append(rr3.unclaimed.count);
        if (rr3.unclaimed.hasEndTime()){
            result.append(' ');
            result.append(RawFmtUtils.ISO8601_DATEONLY_format(rr3.unclaimed.getEndTime()));
        }
        result.append(']');
        return result.toString();
    }
    
}

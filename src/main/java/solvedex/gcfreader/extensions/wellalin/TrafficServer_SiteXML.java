/*
 * Writes one Traffic Server site XML file for the exported stations. Input headers are grouped by
 * upper-cased station ID, and each group is folded into its first header by adding missing
 * channels. The resulting list is handed to a writer class that is loaded by name at run time.
 */
package solvedex.gcfreader.extensions.wellalin;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

public class TrafficServer_SiteXML extends MultiFileExport {
    @Override
    public String getId() { return "xml_trafficserversite"; }

    @Override
    public String getDescription() { return "Traffic Server Site XML"; }

    @Override
    public String getOrigin() { return WKExportOriginEnum.Wellalin.getTitle(); }

    @Override
    public String getExt() { return "xml"; }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions(){
        var result = new ArrayList<FileExportContextUserParam.FileExportParam>();
        return result;
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.header;
    }

    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        // The writer is looked up by class name and created by reflection, so the export fails
        // with an exception before any file is made when that class cannot be found or created.
        BiConsumer<File, Collection<RawTrafficDataHeader>> writer = (BiConsumer<File, Collection<RawTrafficDataHeader>>)Class.
                forName("com.wellalin.traffic.common.SiteXMLFromGCWriter").
                newInstance();

        //  Get the header for each station
        //  A station may have multiple files (e.g. direction files, or multi lane) that need to be merged into one header
        var headers_by_stationid = new HashMap<String, List<RawTrafficDataHeader>>();
        for(var d : data) {
            // Upper-casing means IDs that differ only in case, such as "ab1" and "AB1", are merged
            // into one station.
            var stationID = d.getStationID().toUpperCase();
            var headers = headers_by_stationid.get(stationID);
            if(headers == null){
                headers = new ArrayList<>();
                headers_by_stationid.put(stationID, headers);
            }
            headers.add(d.header());
        }

        //  Merge Headers/Stations
        var stations = new ArrayList<RawTrafficDataHeader>();
        // Stations are taken from the HashMap values, so their order in the file follows the map's
        // iteration order.
        for(var stationHeaders : headers_by_stationid.values()) {
            stations.add(toSingleHeader(stationHeaders));
        }

        //  Write the merged stations to a new file in the target folder
        File result = super.newFile(toDir);
        writer.accept(result,stations);
        return result;
    }

    /**
     * Uses the first header as the result and adds to it in place, so that input header object is
     * changed. The list is never empty here because each map entry is created with one header. A
     * channel is added when no existing channel has an equal to1, and it gets the next number,
     * such as 4 when the result has 3 channels.
     */
    private RawTrafficDataHeader toSingleHeader(List<RawTrafficDataHeader> headers) {
        var result = headers.get(0);
        for (int i = 1; i < headers.size(); i++){
            var next = headers.get(i);
            for(var nextChannel : next.S.getAllChannels()) {
                if (!containsChannel(result.S, nextChannel)) {
                    result.S.addChannel(result.getNumberOfChannels() + 1, nextChannel.getToDirID(), nextChannel.to1.lane.getCode());
                }
            }
        }
        return result;
    }

    private boolean containsChannel(RawTrafficDataStation S, ChannelData compare) {
        for(var cd : S.getAllChannels()) {
            if(cd.to1.equals(compare.to1)) {
                return true;
            }
        }
        return false;
    }
}

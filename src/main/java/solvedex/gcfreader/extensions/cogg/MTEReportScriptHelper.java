/*
 * Moves station report outputs from a source directory into per-station folders under a target
 * root. Station records are loaded from a file, then selectFromMTEOutput plans a move for each
 * source entry whose name starts with a station ID and creates the destination folders, and
 * executeMove then does the renames. Planning and moving are separate public steps.
 */
package solvedex.gcfreader.extensions.cogg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTEReportScriptHelper
{
    public static List<File> moveFromMTEOutput(File stationFile, File srcReportDir, File moveToRootDir)
    throws IOException
    {
        List<MTEReportHelper.MTEReportStationFields> stations=MTEReportHelper.loadFields(stationFile);

        Map<String, List<FromAndTo>> list=selectFromMTEOutput
        (
            stations,
            srcReportDir,
            moveToRootDir
        );

        return executeMove(list);
    }

    public static List<File> executeMove(Map<String, List<FromAndTo>> all)
    {
        List<File> result=new ArrayList<>();

        // Stations come out in HashMap order, so the returned files are grouped by station, but
        // the stations follow no defined order.
        for (List<FromAndTo> list:all.values())
        {
            for (FromAndTo item:list)
            {
                item.input.renameTo(item.dest);
                result.add(item.dest);
            }
        }

        return result;
    }

    public static Map<String, List<FromAndTo>> selectFromMTEOutput(List<MTEReportHelper.MTEReportStationFields> stations, File srcReportDir, File moveToRootDir)
    {
        Map<String, List<FromAndTo>> result=new HashMap<>();

        for (MTEReportHelper.MTEReportStationFields station:stations)
        {
            // Every station lists the directory again, so an entry matching several IDs, such as
            // "AB12.txt" for stations "AB1" and "AB12", is planned once per station.
            for (final File f : srcReportDir.listFiles())
            {
                if (f.getName().startsWith(station.stationID))
                {
                    FromAndTo fromTo=new FromAndTo(station);

                    if (f.isFile())
                    {
                        File stnOutputDir=new File(moveToRootDir, station.stationID);
                        // mkdir creates only the last level, so moveToRootDir must already exist.
                        stnOutputDir.mkdir();

                        fromTo.input=f;
                        fromTo.dest=new File(stnOutputDir, f.getName());
                    }
                    else
                    {
                        //directory
                        File stnOutputDir=new File(moveToRootDir, f.getName());
                        // A directory goes into a folder named after itself, so "AB1_run" ends up
                        // at root/AB1_run/AB1_run.
                        stnOutputDir.mkdir();

                        fromTo.input=f;
                        fromTo.dest=new File(stnOutputDir, f.getName());
                    }

                    // Plans are grouped by station ID, so station records sharing an ID share one
                    // list.
                    List<FromAndTo> items=result.get(fromTo.station.stationID);

                    if (items==null)
                    {
                        items=new ArrayList<>();
                        result.put(fromTo.station.stationID, items);
                    }

                    items.add(fromTo);
                }
            }
        }

        return result;
    }

    /**
     * Built only inside this class, with input and dest set after construction.
     */
    public static class FromAndTo
    {
        public final MTEReportHelper.MTEReportStationFields station;

        @Override
        public String toString()
        {
            return input.getAbsolutePath();
        }

        private FromAndTo(MTEReportHelper.MTEReportStationFields s)
        {
            station=s;
        }

        File input;
        File dest=null;
    }



}

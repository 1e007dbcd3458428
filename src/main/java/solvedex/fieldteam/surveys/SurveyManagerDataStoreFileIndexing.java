/*
 * Maps a per-user store onto folders: the store folder holds one subfolder per vehicle. Each
 * vehicle folder holds one folder per day named in yyyy-MM-dd form, and each day folder holds one
 * text file per event, named by its time of day. VehicleIndex gives the per-vehicle view and
 * DailyIndex the per-day view, and getVehicleData builds a file-backed VehicleIndex over the
 * shared store folder.
 */
package solvedex.fieldteam.surveys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SurveyManagerDataStoreFileIndexing
{
    protected final File _storeHome;
    /**
     * Creates the store folder and any missing parents at once, so later listing and file creation
     * find it in place.
     */
    public SurveyManagerDataStoreFileIndexing(File userHome)
    {
        _storeHome = userHome;
        _storeHome.mkdirs();
    }

    public String getUserID()
    {
        return _storeHome.getName();
    }

    public interface VehicleIndex
    {
        void create();
        String getID();
        List<Long> getDates();
        List<FieldTeamEvent> getEventsForDate(long startTimeMillis);
        List<FieldTeamEvent> getCurrentEvents();
        DailyIndex getAtDate(String dateStr);
        DailyIndex getAtTime(long time);
        DailyIndex getToday();
        List<CountingAsset> getOnboardAssets();
    }

    /**
     * Each subfolder counts as a vehicle, with its folder name as the ID; plain files such as
     * currentvehicle.txt are skipped.
     */
    public List<FieldTeamVehicle> getVehicles()
    {
        ArrayList<FieldTeamVehicle> result = new ArrayList<FieldTeamVehicle>();
        for (File f: _storeHome.listFiles())
            if (f.isDirectory())
            {
                FieldTeamVehicle v = new FieldTeamVehicle();
                v.ID = f.getName();
                result.add(v);
            }
        return result;
    }

    public File getCurrentVehicleFile()
    {
        return new File(_storeHome, "currentvehicle.txt");
    }
    public File getCurrentLocationFile()
    {
        return new File(_storeHome, "currentlocation.txt");
    }

    /**
     * The ID is upper-cased, so "abc1" and "ABC1" reach the same folder.
     */
    public VehicleIndex getVehicleData(String vehID)
    {
        return new VehicleIndex_File(this, vehID.toUpperCase());
    }

    public static class DailyIndex
    {
        private final File home;
        protected DailyIndex(File d)
        {
            home = d;
        }
        public String getDateStr()
        {
            return home.getName();
        }
        public long getTime()
        {
            return 0;
        }
        /**
         * Formats to hour, minute, second and millisecond digits, so 14:05:09.250 gives
         * "140509250", and getEventFile names that "140509250.txt".
         */
        public String getEventTimeStr(long time)
        {
            return EventFileCodec.newSimpleDateFormat("HHmmssSSS").format(time);
        }
        public File getEventFile(long time)
        {
            return getEventFile(getEventTimeStr(time));
        }
        public File getEventFile(String timeStr)
        {
            return new File(home, timeStr + ".txt");
        }
        public List<File> getEventFiles()
        {
            ArrayList<File> result = new ArrayList<File>();
            // listFiles gives null when the day folder does not exist yet, and that yields an
            // empty list here.
            File[] files = home.listFiles();
            if (files == null)
                return result;
            for (File f : files)
                if (f.isFile())
                    result.add(f);
            return result;
        }
        @Override
        public String toString()
        {
            return getDateStr();
        }

    }
}

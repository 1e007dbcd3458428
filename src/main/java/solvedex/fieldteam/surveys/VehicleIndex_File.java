/*
 * Implements the per-vehicle view of the file store over a folder named by the upper-cased vehicle
 * ID, under the parent store folder. Day lookups turn a time into a yyyy-MM-dd folder name and
 * wrap it in a DailyIndex. Event lists decode every file in that day's folder, and the photo and
 * raw-data lists filter today's events by activity ID.
 */
package solvedex.fieldteam.surveys;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VehicleIndex_File implements SurveyManagerDataStoreFileIndexing.VehicleIndex
{
    private final File storeHome;
    private final SurveyManagerDataStoreFileIndexing parent;
    public VehicleIndex_File(SurveyManagerDataStoreFileIndexing parentStore, String vehID)
    {
        parent = parentStore;
        // Upper-casing here as well means a caller that bypasses getVehicleData still reaches the
        // same folder.
        storeHome = new File(parent._storeHome, vehID.toUpperCase());
    }
    @Override
    public void create()
    {
        // No other method here creates the folder; reads on a missing folder give empty results
        // instead.
        storeHome.mkdirs();
    }

    @Override
    public List<Long> getDates()
    {
        List<Long> result = new ArrayList<Long>();
        if (!storeHome.exists() || !storeHome.isDirectory())
            return result;
        // Folder names that do not parse as yyyy-MM-dd are skipped. The list follows listFiles
        // order, which is not guaranteed to be sorted.
        SimpleDateFormat sdf = EventFileCodec.newSimpleDateFormat("yyyy-MM-dd");
        for (File d : storeHome.listFiles())
        {
            try
            {
                long time = sdf.parse(d.getName()).getTime();
                result.add(time);
            }
            catch (Exception e)
            {
                //ignore "wrong" folder names
            }
        }
        return result;

    }

    @Override
    public String getID()
    {
        return storeHome.getName();
    }

    @Override
    public SurveyManagerDataStoreFileIndexing.DailyIndex getToday()
    {
        return getAtTime(System.currentTimeMillis());
    }

    @Override
    public SurveyManagerDataStoreFileIndexing.DailyIndex getAtTime(long value)
    {
        String dStr = getDateStr(value);
        return getAtDate(dStr);
    }
    private static String getDateStr(long time)
    {
        return EventFileCodec.newSimpleDateFormat("yyyy-MM-dd").format(time);
    }

    @Override
    public SurveyManagerDataStoreFileIndexing.DailyIndex getAtDate(String n)
    {
        // Only builds the path; the day folder is not created.
        File d = new File(storeHome, n);
        return new SurveyManagerDataStoreFileIndexing.DailyIndex(d);
    }

    public List<FieldTeamEvent> getPhotos()
    {
        ArrayList<FieldTeamEvent> result = new ArrayList<FieldTeamEvent>();
        for (FieldTeamEvent e : getCurrentEvents())
        {
            // Matching ignores case and looks only at the current day's events.
            if (e.getActivityID().equalsIgnoreCase(FieldTeamEventActivityEnum.photo_profile.getActivityID()))
                result.add(e);
        }
        return result;
    }
    public List<FieldTeamEvent> getRawFiles()
    {
        ArrayList<FieldTeamEvent> result = new ArrayList<FieldTeamEvent>();
        for (FieldTeamEvent e : getCurrentEvents())
        {
            if (e.getActivityID().equalsIgnoreCase(FieldTeamEventActivityEnum.rawdata.getActivityID()))
                result.add(e);
        }
        return result;
    }

    @Override
    public List<FieldTeamEvent> getCurrentEvents()
    {
        return getEventsForDate(System.currentTimeMillis());
    }

    @Override
    public List<FieldTeamEvent> getEventsForDate(long date)
    {
        ArrayList<FieldTeamEvent> result = new ArrayList<FieldTeamEvent>();
        SurveyManagerDataStoreFileIndexing.DailyIndex todayIndex = getAtTime(date);
        // A file that fails to decode is skipped, so one damaged event file does not hide the
        // others.
        for (File propsFile : todayIndex.getEventFiles())
        {
            try
            {
                FieldTeamEvent e = EventFileCodec.decode(propsFile);
                result.add(e);
            }
            catch (Exception e)
            {
                //ignore
            }
        }
        return result;
    }

    @Override
    public List<CountingAsset> getOnboardAssets()
    {
        List<CountingAsset> result = new ArrayList<CountingAsset>();
        return result;
    }

    @Override
    public String toString()
    {
        // Gives the store's user ID, a space, then the vehicle ID.
        return parent.getUserID() + " " + getID();
    }
}

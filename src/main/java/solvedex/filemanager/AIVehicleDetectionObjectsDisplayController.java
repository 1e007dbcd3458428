/*
 * Shows detected objects as rows of a JavaFX table, one row per object. Rows arrive by two paths.
 * addObject wraps a single live detection with the caller's line ID and keeps the table scrolled
 * near the newest row. addVehicles converts stored vehicle records into the same detection type
 * and labels each with its channel's direction. Each row is a DisplayDetectedObject whose getters
 * feed the columns through the property names bound in initialize, and clear empties the table.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;

import java.util.Collection;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * Shows the real-time list of objects from the AI detection.
 * @see AIVehicleDetectionRealTimeSummaryController 
 */
public class AIVehicleDetectionObjectsDisplayController extends GCFileManagerAbstractController
{
    @FXML TableView<DisplayDetectedObject>          tbObjects;
    @FXML TableColumn<DisplayDetectedObject,String> colDirection;
    @FXML TableColumn<DisplayDetectedObject,String> colTime;
    @FXML TableColumn<DisplayDetectedObject,Integer> colObjectClass;
    @FXML TableColumn<DisplayDetectedObject,Long>   colFrame;
    @FXML TableColumn<DisplayDetectedObject,Long>   colTrajectoryID;
    @FXML TableColumn<DisplayDetectedObject,Long>   colObjectID;
    @FXML TableColumn<DisplayDetectedObject,Integer> colSpeed;

    @FXML public void initialize() 
    {
        // Each PropertyValueFactory name resolves to the matching getter on DisplayDetectedObject,
        // so "direction" reads getDirection and "objectClass" reads getObjectClass; renaming a
        // getter without changing its string here leaves that column empty.
        colDirection  .setCellValueFactory(new PropertyValueFactory("direction"));
        colTime  .setCellValueFactory(new PropertyValueFactory("time"));
        colObjectClass  .setCellValueFactory(new PropertyValueFactory("objectClass"));
        colFrame     .setCellValueFactory(new PropertyValueFactory("frame"));
        colObjectID  .setCellValueFactory(new PropertyValueFactory("objectID"));
        colTrajectoryID  .setCellValueFactory(new PropertyValueFactory("trajectoryID"));
        colSpeed  .setCellValueFactory(new PropertyValueFactory("speed"));
    }
    
    /**
     * Epoch milliseconds of the last scroll, used to scroll at most about once per second; zero
     * lets the first added object scroll.
     */
    long lastScrollToTime = 0;
    
    public void addObject(String lineID,DetectedObjectPlusAnalysis obj,ObjectCounts counts)
    {
        DisplayDetectedObject dobj = new DisplayDetectedObject(lineID,obj);
        tbObjects.getItems().add(dobj);
        
        // The row is already added and only the scroll is throttled: with the last scroll at 10000
        // ms, a call at 10500 skips scrolling and a call at 11000 proceeds.
        if (System.currentTimeMillis() < lastScrollToTime+1000)
            return;
        // The timestamp is set when the queued task runs, not here, so calls made before it runs
        // still pass the check and queue their own scrolls.
        GCFileManager.runLater.accept(  ()->  {
            this.lastScrollToTime = System.currentTimeMillis();
            tbObjects.scrollTo(tbObjects.getItems().size()-1);
        });
    }
    
    public void addVehicles(RawTrafficDataHeader header,Collection<VehicleRec> vehicles)
    {
        for (VehicleRec veh : vehicles)
        {
            DetectedObjectPlusAnalysis detectedObjectPlusAnalysis = ConvertObjectTrajectoryToVehicle.fromVehicle(veh);
            
            // A channel without a direction gives a null label and an empty direction cell.
            ChannelDirEnum dir = header.S.getChannel(veh.channelID).to1.getDir();
                        
            // Vehicle rows are added without scrolling.
            this.tbObjects.getItems().add(  new DisplayDetectedObject( dir!=null ? dir.shortLabel : null ,detectedObjectPlusAnalysis));
        }
    }
    
   public void clear()
    {
        this.tbObjects.getItems().clear();
    }
    
    public static class DisplayDetectedObject
    {
        final String lineID;
        final DetectedObjectPlusAnalysis detectedObjectPlusAnalysis;
        
        DisplayDetectedObject(String lineID,DetectedObjectPlusAnalysis dobj)
        {
            this.lineID = lineID;
            this.detectedObjectPlusAnalysis = dobj;
        }
        
        public String getTime()
        {
            // A zero time is treated as unknown and yields null, which leaves the cell blank
            // rather than showing a formatted zero time.
            if (detectedObjectPlusAnalysis.getTime()==0)
                return null;
            return RawFmtUtils.ISO8601_TIMEONLY_format(detectedObjectPlusAnalysis.getTime());
        }
        
        public String getDirection()
        {
            return lineID;
        }
        
        public Integer getObjectClass()
        {
            return detectedObjectPlusAnalysis.source.classIndex;
        }
                
        public Long getFrame()
        {
            return detectedObjectPlusAnalysis.getFrameID();
        }
        
        public Long getObjectID()
        {
            return detectedObjectPlusAnalysis.source.ID;
        }
        public Long getTrajectoryID()
        {
            return detectedObjectPlusAnalysis.getTrajectoryID();
        }
        /**
         * The cast truncates rather than rounds, so 47.9 km/h shows as 47.
         */
        public int getSpeed()
        {
            return (int)detectedObjectPlusAnalysis.estimatedSpeedKph();
        }
        
    }
    
}

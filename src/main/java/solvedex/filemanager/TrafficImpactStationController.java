/*
 * Lists impact-station devices and opens one detail tab per device. initialize hooks the list's
 * row click to ClickedItem, which passes the selected status from the shared state to addTab.
 * addTab finds an existing tab by the upper-cased serial kept as the tab id and reloads its page,
 * or loads a new tab from FXML whose user data points back to its controller. main shows a
 * device's details, asks for a port and, if confirmed, builds TupiRInputs for the device's LAN
 * address.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.filemanager.impactstation.TrafficImpactStationLocalApp;
import solvedex.filemanager.impactstation.TupiRSystem;
import solvedex.filemanager.impactstation.TupiRSystemStatus;
import solvedex.filemanager.newproject.impactstation.TupiRInputs;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class TrafficImpactStationController extends GCFileManagerAbstractController 
{
//----------------------------------------------------------------------------------------------
// FIELDS
//----------------------------------------------------------------------------------------------

@FXML TabPane tabPane;
@FXML public TrafficImpactStationListController listController;

//----------------------------------------------------------------------------------------------
@FXML public void initialize() 
{
// Clicks on a list row now open or reselect that device's tab.
listController.setOnClickRow(new ClickedItem(this));
}

//----------------------------------------------------------------------------------------------------------------------------

public void refresh()  throws Exception
{
listController.refresh();
}

//----------------------------------------------------------------------------------------------------------------------------

private TrafficImpactStationConnectedItemController getTab(String serial)
{
// Tab ids are stored upper-cased in newDeviceTab, so the lookup ignores the case of the serial.
serial = serial.toUpperCase();
for(Tab tabControl:tabPane.getTabs())
  {
  String id = Nullifier.notNull(tabControl.getId()).toString();
  // The user data was set to the tab's controller when the tab was created.
  if (id.equals(serial)) return (TrafficImpactStationConnectedItemController)tabControl.getUserData();
  }
return null;
}

//----------------------------------------------------------------------------------------------------------------------------
static class ClickedItem implements Consumer<TrafficImpactStationControllerState>
{
TrafficImpactStationController owner;

public ClickedItem(TrafficImpactStationController o) {owner = o;}

/**
 * Errors from opening the tab are handed to handleError instead of escaping the consumer.
 */
@Override public void accept(TrafficImpactStationControllerState t) 
      {
      try 
      {
      owner.addTab(t.selectedStatus);
      }
      catch (Exception ee) {owner.handleError(ee);}
      }
}


//----------------------------------------------------------------------------------------------

public void addTab(TupiRSystemStatus status) throws Exception 
{
// A status without a serial cannot be matched to a tab, so it is ignored.
if (status == null) return;
if (status.getId() == null) return;
//----------------------------------------------------------
getGCFileManager().debug(status.getId());
TrafficImpactStationConnectedItemController selected = getTab(status.getId());
if (selected != null)
  {
  // An open tab is reused: selected and reloaded with the current URL rather than duplicated.
  tabPane.getSelectionModel().select(selected.tab);			// Select The Tab
  selected.wvDetails.getEngine().load(status.getGCFMUrl());		// Reload
  return;
  }
//-----------------------------------------------------------
TrafficImpactStationConnectedItemController dt = newDeviceTab(status);
// Null when the status has no URL, in which case no tab is added.
if (dt == null) return;
tabPane.getTabs().add(dt.tab);
tabPane.getSelectionModel().select(dt.tab); // Select The Tab
}

//-----------------------------------------------------------

private TrafficImpactStationConnectedItemController newDeviceTab(TupiRSystemStatus status) throws Exception 
{
String url = status.getGCFMUrl();
if (url == null) return null;
//------------------------------------------------------------------
FXMLLoader loader = getGCFileManager().resources.newFXMLLoader("/solvedex/filemanager/TrafficImpactStationConnectedItem.fxml");
Parent root = (Parent)loader.load();
TrafficImpactStationConnectedItemController result = (TrafficImpactStationConnectedItemController)loader.getController();
//------------------------------------------------------------------
result.tab = new Tab(status.getId());
result.tab.setId(status.getId().toUpperCase());
result.tab.setContent(root);
result.tab.setUserData(result);
result.wvDetails.getEngine().load(url);
return result;
}


//-----------------------------------------------------------

public TupiRInputs main(TupiRSystemStatus status)
{
// Returns null for a missing status, serial or LAN address, a cancelled port prompt (default 8887)
// or a declined confirmation.
if (status == null) return null;
String TITLE = "TUPI-R";
String helpID = null;
if (status.getId() == null)
  {
  getGCFileManager().popup.alert(TITLE,"This device did not supply its serial number!");
  return null;
  }
if (status.checkin.ipAddress.LAN == null) return null;
Long port = getGCFileManager().popup.promptLong(TITLE,new String[] {"Enter Port"},8887L,null,true,helpID);
if (port == null) return null;
//----------------
LocalDateTime ldt = LocalDateTime.now();
// Start time is estimated as now minus the runtime; at 10:30 with 90 minutes it gives 09:00, and
// the first 16 characters of the ISO text keep date, hour and minute.
ldt = ldt.minusMinutes(status.checkin.runtimeMinutes());

boolean downloadFrom = getGCFileManager().popup.confirm("Device = "+(status.getId()==null?"[NO SERIAL NUMBER!]":status.getId()),
"Label = "+status.checkin.device.label,
"IP = "+status.checkin.ipAddress.LAN,
"Version = "+status.checkin.version.tupir,
null,
"Station ID = "+status.checkin.stationID,
"Status = "+status.checkin.recordingStatus,
"Started = "+ldt.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0,16),
"Free Space = "+status.checkin.diskFreeBytes,
null,
"Files  = "+status.gcf.count+" ["+status.gcf.size+"]",
"Videos = "+status.videos.count+" ["+status.videos.size+"]", 
"H264   = "+status.h264.count+" ["+status.h264.size+"]",
"Images = "+status.images.count+" ["+status.images.size+"]",
"Image sets = "+status.imagesets.count+" ["+status.imagesets.size+"]");
if (!downloadFrom) return null;
//--------------------------
TupiRInputs result = new TupiRInputs(status.checkin.ipAddress.LAN,port); 
new TupiRSystem(result,status.app);
//------------
return result;
}

//-----------------------------------------------------------

private boolean get(TupiRSystem tupirDevice) throws Exception
{
// Downloads every file from the device without deleting them and without item or progress
// callbacks; returns false if the download reports failure, otherwise opens the device's temp
// folder.
boolean deleteAfterDownload = false;
//---------------------------------------------------------------------------------------------------------------------------
Predicate<Object> consumer = null;
DoublePredicate progress = null;
TrafficImpactStationLocalApp.DownloadFilesFromDeviceResult didDownload = tupirDevice.owner.downloadAllFilesFromDevice(tupirDevice,deleteAfterDownload,consumer,progress);
//---------------------------------------------------------------------------------------------------------------------------
if (!didDownload.result) return false;
getGCFileManager().fs.execFile(tupirDevice.getTempDir());
//-----------------------------
if (didDownload.h264Files.size() > 1) {tupirDevice.getTempFile("joined.mp4");}
return true;
}

//-----------------------------------------------------------

}

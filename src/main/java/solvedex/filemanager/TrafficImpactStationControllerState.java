/*
 * Holds the state shared by the impact-station views: the local app, a nearby-device finder,
 * device lists from local discovery and from the CRM, and the selected device. initApp must run
 * before updateLocalDevices, which uses the app to convert the finder's results.
 */
package solvedex.filemanager;

import solvedex.filemanager.impactstation.TrafficImpactStationLocalApp;
import solvedex.filemanager.impactstation.TupiRSystemStatus;
import solvedex.filemanager.impactstation.TupiRSystemStatusList;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.tupir.nearbydevices.NearbyDeviceFinder;

import java.io.File;

public class TrafficImpactStationControllerState 
{
TrafficImpactStationLocalApp app;
NearbyDeviceFinder deviceFinder;
//-----------------------------------------------------------
TupiRSystemStatus selectedStatus;
TupiRSystemStatusList localDevices = new TupiRSystemStatusList();
TupiRSystemStatusList crmDevices = new TupiRSystemStatusList();
private File userDirFile;

//-----------------------------------------------------------
public String getSelectedSerialID() {return selectedStatus!=null?selectedStatus.getId():null;}
//------------------------------------------------------------------------------------------------------------------------


void initApp(GCFReaderApplication engine)
{
GCFReaderConfiguration config = engine.config;
// The app keeps its data in a per-user folder named gcfilemanager_impactstation.
userDirFile = GCFReaderConfiguration.getUserDirFile("gcfilemanager_impactstation");
app = TrafficImpactStationLocalApp.create(engine,userDirFile);
}
//------------------------------------------------------------------------------------------------------------------------

TupiRSystemStatus setSelected(String serial)
{
// The local list is searched first, so a serial in both lists picks the local entry; a serial in
// neither clears the selection to null.
selectedStatus = localDevices.getBySerial(serial);
if (selectedStatus == null) selectedStatus = crmDevices.getBySerial(serial);
return selectedStatus;
}

//------------------------------------------------------------------------------------------------------------------------
void updateLocalDevices()
{
// Without a finder the local list stays as it is; otherwise it is replaced as a whole.
if (deviceFinder == null) return;
localDevices = app.convertSystemDataToCheckins(deviceFinder.allResults.getAll());
}


//------------------------------------------------------------------------------------------------------------------------
}

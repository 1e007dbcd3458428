/*
 * Shows and edits the tool's traffic-service settings: relay URL, domain code, service ID, three
 * WMS layer URL and ID pairs, the road search engine class name and the domain bounds, plus
 * read-only cobranding and national conventions. set copies the engine configuration into the
 * controls on initialize and on setView. btnGuessGCTrafficClick lets the user pick a domain from
 * the regions layers of the platform WMS and refills the fields from that region's services.
 * onSave writes the fields back into the configuration, stores and saves it, and then tries to
 * refresh the domain bounds from a downloaded regions GeoJSON file. Between these steps the bounds
 * travel as the user data of lblDomainBounds.
 */
package solvedex.filemanager;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.PlatformDataServices_RegionalServices;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfreader.config.RelayService_Config;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.traffic.formats.CoordinateBoundingBox;
import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

import org.ogc.wms.WMSLayer;

public class ToolSettingsController extends GCFileManagerAbstractController  implements SettingsController.SetView
{
@FXML private TextField textAddPlugin;
@FXML private Label lblPartner;
@FXML private Button btnAddPlugin;
@FXML private Label txtRelayURL;
@FXML private TextField txtDomainCode;
@FXML private Label txtServiceID;
@FXML private Label txtWMSStationLayerUrl;
@FXML private Label txtWMSStationLayerID;
@FXML private Label txtWMSSegmentLayerUrl;
@FXML private Label txtWMSSegmentLayerID;
@FXML private Label txtWMSRegionLayerUrl;
@FXML private Label txtWMSRegionLayerID;
@FXML private Label lblDomainBounds;
/**
 * Has no control behind it; it carries the road search engine class name from set or the domain
 * guess through to onSave.
 */
private String txtRoadEngineClassname;
@FXML private Label lblDriveSide;
@FXML private Label lblUnits;
@FXML private Label lblHeader;

//------------------------------------------------------------------------------------------------------------------------
// INIT
//------------------------------------------------------------------------------------------------------------------------

@FXML public void initialize()
{
set(getEngine().config);
}

//------------------------------------------------------------------------------------------------------------------------
@Override
public void setView() throws Exception
{
set(getEngine().config);
}

@Override
public String getTitleID() {return "menu.systemsettings.projecttools";}

/**
 * The text is only for display; the object kept as user data is what onSave reads back to copy the
 * bounds corners.
 */
private void setBounds(CoordinateBoundingBox d)
{
lblDomainBounds.setText(d.toString());
lblDomainBounds.setUserData(d);
}
//------------------------------------------------------------------------------------------------------------------------

private void set(GCFReaderConfiguration c)
{
// With no configuration the controls keep whatever the FXML gave them.
if (c == null) return;
txtRelayURL.setText(c.getRelayService().postUrl());
//------------------------------------------------------------  
GC_Traffic_Config gcTraffic = c.getGCTraffic();
txtDomainCode.setText(gcTraffic.domain.toString());
txtServiceID.setText(gcTraffic.serviceID);
txtWMSStationLayerUrl.setText(gcTraffic.defaultStationLayer.url);
txtWMSStationLayerID.setText(gcTraffic.defaultStationLayer.layerID);
txtWMSSegmentLayerUrl.setText(gcTraffic.defaultSegmentLayer.url);
txtWMSSegmentLayerID.setText(gcTraffic.defaultSegmentLayer.layerID);
txtWMSRegionLayerUrl.setText(gcTraffic.defaultRegionLayer.url);
txtWMSRegionLayerID.setText(gcTraffic.defaultRegionLayer.layerID);
txtRoadEngineClassname = gcTraffic.roadSearchEngineClassname;
setBounds(gcTraffic.domainBounds());
lblPartner.setText(toPartnerString(getGCFileManager().COBRANDING));
// A true flag shows "right" or "metric"; a false one shows "left" or "USC".
lblDriveSide.setText(c.nationalConventions.driveRightOrLeft?"right":"left");
lblUnits.setText(c.nationalConventions.unitsPreferMetric?"metric":"USC");
lblHeader.setText(c.nationalConventions.headerDefaults.name());
//------------------------------------------------------------  
}

@FXML private void onClickPrimaryRegions(MouseEvent event) 
{
try {super.getGCFileManager().popupWindows.showPrimaryRegions();} catch (Exception ex) {super.handleError(ex);}
}

//------------------------------------------------------------------------------------------------------------------------

private String toPartnerString(GCFM_Cobranding co) 
{
// Builds the name, a space, then the org ID in brackets when it is nonzero; name "North" with ID
// 42 gives "North [42]", a null name with ID 0 gives an empty string, and a name alone keeps its
// trailing space.
StringBuilder sb = new StringBuilder();
if (co.getName() != null) {sb.append(co.getName()); sb.append(' ');}
long currentCobrandID = co.getOrgID();
if (currentCobrandID != 0)
  {
  sb.append('[');
  sb.append(currentCobrandID);
  sb.append(']');
  }
return sb.toString();
}
//------------------------------------------------------------------------------------------------------------------------

private PlatformDataServices_RegionalServices fromRegionCode(String txtDomainCode,String txtServiceID) throws IOException
{
// A bundled properties file named after the lower-cased code wins, e.g. "US.CA" looks for
// us.ca.properties; only when none is found does it fall back to fromRegionCode2 with both
// arguments.
String fileName = "/solvedex/filemanager/platformdataservices/"+txtDomainCode.toLowerCase()+".properties";
Properties props = getGCFileManager().fileResources.getProperties(fileName);
if (props != null) return getEngine().platformDataServices.fromProperties(txtDomainCode,props);
return getEngine().platformDataServices.fromRegionCode2(txtDomainCode,txtServiceID);
}


//------------------------------------------------------------------------------------------------------------------------

@FXML public void btnGuessGCTrafficClick(ActionEvent evt) throws Exception
{
String helpID=null;
String newDom = null;
try
  {
  // The options are one regional service per regions layer on the platform WMS; the prompt yields
  // null when the user cancels.
  IdDesc[] options = SourceOfDomainsEnum.WMSLayers.get(this);
  newDom = getGCFileManager().popup.prompt(super.getResourceMessage("ToolSettings.choosedomain"),null,options,null,helpID);
  if (newDom != null) txtDomainCode.setText(newDom);
  }
catch (Exception e) 
  {
  // A failure while listing layers or prompting is reported and leaves the remaining fields
  // untouched.
  super.handleError(e); 
  return;
  }
// Cancelling the choice changes nothing more.
if (newDom == null) return;
//-------------------------------
String dom = txtDomainCode.getText().trim();
if (dom.length() == 0) return;
PlatformDataServices_RegionalServices region = fromRegionCode(dom, txtDomainCode.getText());
if (region == null)
  {
  // No region could be built for the code, so an error is shown with the code and the fields are
  // left as they were.
  this.getGCFileManager().popup.alert(super.getMessages().getErrorMessage(112),txtDomainCode.getText());
  return;
  }
  
// Substituted for any of the three layers whose URL the region leaves null.
String defaultWMS = this.getEngine().platformDataServices.WMS();

txtServiceID.setText(region.serviceID);
txtWMSStationLayerUrl.setText(region.stations.url!=null?region.stations.url:defaultWMS);
txtWMSStationLayerID.setText(region.stations.layerID);
txtWMSSegmentLayerUrl.setText(region.segments.url!=null?region.segments.url:defaultWMS);
txtWMSSegmentLayerID.setText(region.segments.layerID);
txtWMSRegionLayerUrl.setText(region.regions.url!=null?region.regions.url:defaultWMS);
txtWMSRegionLayerID.setText(region.regions.layerID);
txtRoadEngineClassname  = region.routeSearchEngine;

try
  {
  // The bounds come from the current project's primary region lookup, not from the chosen region.
  CoordinateBoundingBox bds = getCurrentProject().primaryRegionLookup.getBounds();
  setBounds(bds);
  }
catch (Exception e1) 
  {
  // With the user data cleared, the cast in onSave yields null and the corner copy throws into its
  // empty catch, so saving keeps the previously stored bounds.
  lblDomainBounds.setUserData(null);
  lblDomainBounds.setText(e1.getMessage());
  }

txtRelayURL.setText(region.getRelayURL());
}

/**
 * Two ways to build the domain choices as IdDesc arrays; the guess button uses WMSLayers.
 */
enum SourceOfDomainsEnum
{
WMSLayers
  {
  @Override
  public IdDesc[] get(GCFileManagerAbstractController controller) throws Exception 
      {
      String url = controller.getEngine().platformDataServices.WMS();
      // The layer list is read through the current project's geoserver from the platform WMS URL
      // and reduced to one entry per regions layer.
      List<WMSLayer> layers = controller.getCurrentProject().geoserver.getLayers(url);
      RegionalDataServiceWMSLayers l = new RegionalDataServiceWMSLayers(layers);
      return l.toObjectArray(); 
      }
  },
GCRegions
  {
  @Override
  public IdDesc[] get(GCFileManagerAbstractController controller) throws Exception 
      {
      // Copies the DomainInfo list into an array of the same size so it can be returned as IdDesc
      // options.
      List<DomainInfo> domains = GCRegionsPopup.getCountriesAndStates(controller.getEngine().getBrowser());     
      DomainInfo[] result = new DomainInfo[domains.size()];
      domains.toArray(result);
      return result;
      }
  };

public abstract IdDesc[] get(GCFileManagerAbstractController controller) throws Exception;
};

static class RegionalDataServiceWMSLayers
{
/**
 * Keyed by the dotted, lower-cased domain name that add derives from a layer name.
 */
private final Map<String,PlatformDataServices_RegionalServices> regionalServices = new HashMap();

public RegionalDataServiceWMSLayers(List<WMSLayer> layers)
{
setFrom(layers);
}

public void setFrom(List<WMSLayer> layers)
{
// Cleared first so a second call replaces the map instead of merging into it.
regionalServices.clear();
for (WMSLayer layer:layers) add(layer);
}

private boolean add(WMSLayer layer)
{
//regions layers are suffixed with _REGIONS
//-------------------------------------------
int pos = layer.name.lastIndexOf("_REGIONS");
// For "US_CA_REGIONS" pos is 5, the prefix "US_CA" becomes the key "us.ca"; the last occurrence is
// used, and names without the text are skipped.
if (pos > -1)
  {
  String dn = layer.name.substring(0,pos).replace('_','.').toLowerCase();
  PlatformDataServices_RegionalServices rs = regionalServices.get(dn);
  // The first layer seen for a domain wins; a later layer with the same key returns false and is
  // ignored.
  if (rs == null) 
    {
    // Only the regions layer ID and its bounds are filled; the service ID stays null.
    rs = new PlatformDataServices_RegionalServices(dn,null); 
    rs.regions.layerID = layer.name;
    rs.regions.setBounds(layer.BoundingBox_NW.toLatLngHeight(),layer.BoundingBox_SE.toLatLngHeight());
    regionalServices.put(dn,rs);
    return true;
    }
  }
return false;
}
//-----------------------------------------------------------------------------------------------------------------------



public IdDesc[] toObjectArray()
{
// Entries follow HashMap iteration order, so the prompt's options have no guaranteed order.
ArrayList<PlatformDataServices_RegionalServices> layers = new ArrayList();
layers.addAll(regionalServices.values());
IdDesc[] options = new IdDesc[layers.size()];
layers.toArray(options);
return options;
}

//------------------------------------------------------------------------------------------------------------------------
}





/**
 * Order matters: copy fields into the configuration objects, clear UI caches, store and save the
 * file, pass the traffic settings to the main controller, then try to update the primary regions.
 * A failed save reports the error and skips everything after it.
 */
@FXML void onSave(ActionEvent event) 
{
RelayService_Config relayService =  getEngine().config.getRelayService();
relayService.setAddress(txtRelayURL.getText());
//------------------------------------------------------------ 
GC_Traffic_Config gcTraffic =  getEngine().config.getGCTraffic();
gcTraffic.setDomain(txtDomainCode.getText());
gcTraffic.serviceID = txtServiceID.getText();
gcTraffic.defaultStationLayer.set(txtWMSStationLayerUrl.getText(), txtWMSStationLayerID.getText());
gcTraffic.defaultSegmentLayer.set(txtWMSSegmentLayerUrl.getText(), txtWMSSegmentLayerID.getText());
gcTraffic.defaultRegionLayer.set(txtWMSRegionLayerUrl.getText(), txtWMSRegionLayerID.getText());
gcTraffic.roadSearchEngineClassname = txtRoadEngineClassname;
try
  {
  // A null or non-bounding-box user data throws here and is ignored, leaving the configured bounds
  // as they were.
  CoordinateBoundingBox sb = (CoordinateBoundingBox)lblDomainBounds.getUserData();
  gcTraffic.domainBounds().bottomLeft().setFrom(sb.bottomLeft());
  gcTraffic.domainBounds().topRight().setFrom(sb.topRight());
  }
catch (Exception e) 
  {
  }
//------------------------------------------------------------ 
try {getCurrentProject().getKeyFiles().clearUICacheFiles();} catch (Exception e) { }

try
  {
  getEngine().config.storeRelayService(relayService);
  getEngine().config.storeGCTraffic(gcTraffic);
  getEngine().saveConfigPropertiesFile();
  }
catch (IOException e)
  {
  getGCFileManager().handleException(e,event);
  return;
  }
getGCFileManager().controller_Main.setRegion(gcTraffic);
//------------------------------------------------------------ 
boolean updatedPR = false;
try
  {
  // Re-read from the configuration after storing, so the region update works on what was just
  // saved.
  GC_Traffic_Config gcT = getEngine().config.getGCTraffic();
  updatedPR = updatePrimaryRegions(gcT);
  // Only when the download succeeded is the label refreshed from the bounds updatePrimaryRegions
  // set.
  if (updatedPR) this.setBounds(gcT.domainBounds());
  }
catch (Exception e)
  {
  getGCFileManager().popup.error(this,super.getMessages().getErrorMessage(113),e);
  }
// Shown even when the primary region update failed and reported its own error.
getGCFileManager().popup.alert(super.getResourceMessage("common.saved"),super.getResourceMessage("ToolSettings.toolsaved"));
}

//------------------------------------------------------------------------------------------------------------------------

private boolean updatePrimaryRegions(GC_Traffic_Config gcTraffic) throws Exception
{
// Returns false when there is no import URI, the fetch fails without an error, or no raw file
// exists; a fetch that carries an error throws it. On success the GeoJSON's NE and SW corners
// become the top-right and bottom-left of the domain bounds.
GCFIndexAllOfTypeUri gcf_uri_address = gcTraffic.getGCFUriForImportRegions();
if (gcf_uri_address == null) return false;
//------------------------------------
File toFile = getEngine().getBrowser().getCache().getDomainDir(gcf_uri_address).getGeoFile(gcf_uri_address);
// Makes sure the cache folder exists and removes any copy cached earlier before fetching.
toFile.getParentFile().mkdirs();
toFile.delete();
//-----------------------------------------------------------------------------------------------------------------------
GCFUriGetListener listener = null;
GCFUriFile file = getEngine().getBrowser().fetch(gcf_uri_address.toString(),listener);
if (!file.success())
  {
  if (file.getResponseContainsError()) throw file.response.error;
  return false;
  }
//------------------------------------------------------------
boolean doesExist = file.response.getRawFile().exists();
if (!doesExist) return false;
GeoJSONFeatureCollection regions = GeoJSONParser.parseFeatureCollection(file.response.getRawFile());
gcTraffic.domainBounds().topRight().setLatLng(regions.getNE().toLatLngHeight());
gcTraffic.domainBounds().bottomLeft().setLatLng(regions.getSW().toLatLngHeight());
return true;
}

//------------------------------------------------------------------------------------------------------------------------
}

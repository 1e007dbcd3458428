/*
 * Answers WMS queries for the file manager. Each public call builds a fresh WMSApi whose
 * downloader stores fetched files in the current project's temp directory, then passes the request
 * to it. getLayer reuses getLayers and filters the result locally, so each lookup costs a full
 * layer listing.
 */
package solvedex.filemanager.geoserver;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.filemanager.GCFileManager;

import java.io.File;
import java.util.List;
import java.util.function.BiFunction;

import org.ogc.wms.WMSApi;
import org.ogc.wms.WMSLayer;

public class GeoServerIO 
{
    private GCFileManager gcfm;
    
    public GeoServerIO(GCFileManager gcfm)
    {
        this.gcfm = gcfm;
    }    
    
    
    
    /**
     * Built anew on each call, so the download directory follows whichever project is current when
     * the call is made.
     */
    private WMSApi getWMSApi()
    {
        BiFunction<String,String,File> downloader=this.gcfm.engine.newDownloader().storeInDirectory(gcfm.getCurrentProject().getTempDir());
        WMSApi wmsApi=new WMSApi(downloader);
        return wmsApi;
    }
    
    public GeoJSONFeatureCollection getFeatureInfo(String wmsUrl,String layerID,double lat,double lng) throws Exception
    {
        WMSApi wmsApi=getWMSApi();
      
        GeoJSONFeatureCollection fc=wmsApi.getFeatureInfo(wmsUrl,layerID,lat,lng);
        return fc;
    }
    
    
    public List<WMSLayer> getLayers(String wmsUrl) throws Exception
    {
        WMSApi wmsApi=getWMSApi();
        return wmsApi.getLayers(wmsUrl);
    }
    
    public WMSLayer getLayer(String wmsUrl,String layerID) throws Exception
    {
        List<WMSLayer> layers=getLayers(wmsUrl);
        // Names are matched case-insensitively; the first match wins, and null is returned when
        // none match.
        for (WMSLayer l : layers)
        {
            if (l.name.equalsIgnoreCase(layerID))
                return l;
        }
        return null;
    }
}

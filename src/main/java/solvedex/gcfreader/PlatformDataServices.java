/*
 * Builds PlatformDataServices_RegionalServices records that describe the WMS map layers for a
 * domain's stations, segments and regions. fromRegionCode2 derives the layer ids from the service
 * id and the domain, and points every layer at the WMS endpoint built from the parent
 * application's geo-server setting. fromProperties instead copies urls, layer ids, region bounds
 * and a route-search class name from a properties set. Both create a new object on each call.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.CoordinateBoundingBox;

import java.util.Properties;

public class PlatformDataServices {
    
    
    
    
    /**
     * See {@link PlatformDataServices_RegionalServices#regions}
     */
    public static final String REGIONS = "_REGIONS";

    /**
     * See {@link PlatformDataServices_RegionalServices#stations}
     */
    public static final String SITES = "_SITES";

    /**
     * See {@link PlatformDataServices_RegionalServices#segments}
     */
    public static final String SEGMENTS = "_SEGMENTS";
    
    
    
    
    
    
    /**
     * Gives WMS() access to the application's configuration for the lifetime of this object.
     */
    final private GCFReaderApplication parent;
    
    
    protected PlatformDataServices(GCFReaderApplication application) {
        parent = application;
    }

    
    
    
    
    
    /**
     * The WMS Server.
     * 
     * <p>
     * Final configuration:
     * 
     * <pre>
     * ${geo-server}/gctraffic/wms?
     * </pre>
     * 
     * @return The WMS Server URL, always ends with a question mark.
     */
    public String WMS() {
        return this.parent.config.getGeoServer() + "/gctraffic/wms?";
    }
    
    
    
    /**
     * Build the regional services from a domain id and a ts-service id.
     * 
     * @return Null when the input is not valid or not supported, otherwise the services.
     */
    public PlatformDataServices_RegionalServices fromRegionCode2(String domainID, String tsServiceID) {
        
        // These length checks reject null and too-short ids before anything is parsed: the domain
        // id needs at least four characters and the service id at least three.
        if (domainID == null || domainID.length() < 4 ) {
            return null;
        }
        if (tsServiceID == null || tsServiceID.length() < 3) {
            return null;
        }


        
        
        //  Fetch the domain.
        PlatformDataServices_RegionalServices result = new PlatformDataServices_RegionalServices(domainID, tsServiceID);
        // The domain must parse into at least two levels, a top level plus a region, before any
        // layers are assigned.
        if (result.domain.numberOfLevels() < 2) {
            return null;    //  Needs to have a region and ts-service to continue.
        }
        // The constructor looks up relaysvc from the domain's top level; null means no relay
        // service is known for that top level.
        if (result.relaysvc == null) {
            return null;    //  Not supported
        }

        
        
        
        // The trimmed value is used only for the layer ids below; the serviceID field keeps the
        // value that was passed to the constructor.
        tsServiceID = tsServiceID.trim();
        
        //  Mostly static
        result.stations.url      = WMS();
        // For example, a service id of abc gives the layer ids ABC_SITES and ABC_SEGMENTS; all
        // three layers share the same WMS url.
        result.stations.layerID  = tsServiceID.toUpperCase() +  PlatformDataServices.SITES;
        
        result.segments.url      = WMS();
        result.segments.layerID  = tsServiceID.toUpperCase() +  PlatformDataServices.SEGMENTS;
        
        result.regions.url      = WMS();
        // The region layer id comes from the domain's string form with its dots turned into
        // underscores and the result upper-cased, so a domain string a.b gives A_B_REGIONS.
        result.regions.layerID  = result.domain.toString().replace('.', '_').toUpperCase() +  PlatformDataServices.REGIONS;

        return result;      

        
        
    }
    
    
    
    
    
    /**
     * Populate the regional services from the given properties.
     * 
     * @return The populated POJO.
     * 
     */
    public PlatformDataServices_RegionalServices fromProperties(String domainID, Properties props) {
        
        // No validation is done here: getProperty returns null for a missing key, so the matching
        // field ends up null.
        PlatformDataServices_RegionalServices result = new PlatformDataServices_RegionalServices(domainID, props.getProperty("gctraffic.serviceid"));
        
        result.stations.layerID   = props.getProperty("gctraffic.stationlayer.wmsid");
        result.stations.url        = props.getProperty("gctraffic.stationlayer.wmsurl");
        
        result.segments.layerID  = props.getProperty("gctraffic.segmentlayer.wmsid");
        result.segments.url       = props.getProperty("gctraffic.segmentlayer.wmsurl");

        
        result.regions.layerID  = props.getProperty("gctraffic.regionlayer.wmsid");
        result.regions.url       = props.getProperty("gctraffic.regionlayer.wmsurl");
        
        // Fills, in place, the bounding box that the regions layer already holds.
        setBounds(props, result.regions.bounds);
        

        
        result.routeSearchEngine   = props.getProperty("gctraffic.routesearch.classname");
        
        
        
        
        return result;
        
        
    }




    
    
    private void setBounds(Properties props, CoordinateBoundingBox target) {
        
        // Each coordinate is parsed on its own. A missing key or non-numeric text makes
        // parseDouble throw, and the catch leaves that one coordinate as it was while the others
        // are still set.
        try { target.bottomLeft().latitude = Double.parseDouble( props.getProperty("gctraffic.regionlayer.bottomleft.latitude")); } catch (Exception ex) { }
        
        try { target.bottomLeft().setLongitude(Double.parseDouble( props.getProperty("gctraffic.regionlayer.bottomleft.longitude"))); } catch (Exception ex) { }
        
        
        
        try { target.topRight().latitude = Double.parseDouble( props.getProperty("gctraffic.regionlayer.topright.latitude")); } catch (Exception ex) { }
        
        try { target.topRight().setLongitude(Double.parseDouble( props.getProperty("gctraffic.regionlayer.topright.longitude"))); } catch (Exception ex) { }
        
        
    }






    



}

package solvedex.gcfreader;

import solvedex.gcfreader.config.MapLayerConfig;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.relayapi.WKRelayServiceEnum;
import solvedex.traffic.formats.IdDesc;

/**
 * The regional map services and relay service of a domain.
 * 
 *
 */
public class PlatformDataServices_RegionalServices implements IdDesc {
    
    
    

    /**
     * Solvedex domain representing the given domain-id.
     */
    final public GCFDomain domain;
    
    
    
    /**
     * The primary service-id
     */
    final public String serviceID;
    
    public final RegionalDataServicesWMS stations = new RegionalDataServicesWMS();
    
    public final RegionalDataServicesWMS segments = new RegionalDataServicesWMS();
    
    public final RegionalDataServicesWMS regions = new RegionalDataServicesWMS();
    
    
    public String routeSearchEngine;
    
    /**
     * The relay service for the top level of the domain.
     */
    final public WKRelayServiceEnum relaysvc;
    
    

    /**
     * Parses the domain and looks up its relay service; relaysvc may be null for unsupported top
     * levels.
     */
    public PlatformDataServices_RegionalServices(String domainName, String serviceId) {
        
        domain = GCFDomain.parse(domainName);
        relaysvc = WKRelayServiceEnum.fromCountryCode(domain.getTopLevel());
        serviceID = serviceId;
        
        
    }
    
    
    
    /**
     * Return the relay-service URL.
     * 
     * @return The URL.
     */
    public String getRelayURL() {
        // Throws when relaysvc is null; callers must check for an unsupported domain first.
        return relaysvc.URL;
    }
    
    
    
    
    
    
    /**
     * Return the domain name.
     */
    @Override
    public String toString() {
        return getId();
    }
    
    
    
    /**
     * Return the domain name..
     */
    @Override
    public String getId() {
        return this.domain.toString();
    }



    @Override
    public String getDescription() {
        return getId();
    }


    /**
     * Hold a WMS service offering with a geoserver-compatible layer id.
     * 
     *
     */
    public static class RegionalDataServicesWMS extends MapLayerConfig {
        
        private RegionalDataServicesWMS() {
            // Every regional layer is forced to WMS type.
            this.type = MapLayerEnum.wms;
        }
        
        
    }






    



}

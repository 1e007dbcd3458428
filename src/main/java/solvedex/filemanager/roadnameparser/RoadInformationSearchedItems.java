/*
 * Holds the RoadInformation being searched for together with the GeoJSON features a search
 * returned. Each setFoundItems variant replaces the found list and keeps only features with usable
 * geometry, returning how many were rejected. toGCNetworkSegment then joins the points of all
 * LineString features, in list order, into one network segment. That segment carries the road's
 * region, path and description, plus a direction and length computed from the points. Found items
 * must be set before the segment is built, or the segment has no points.
 */
package solvedex.filemanager.roadnameparser;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONGeometryTypeEnum;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.math.ComputeGradient;
import solvedex.traffic.network.math.ComputeLength;

import java.util.ArrayList;
import java.util.List;

import org.osm.NominatimResultItem;

public class RoadInformationSearchedItems {

    public String temporaryAddress;
    public RoadInformation roadInfo;
        
    public RoadInformationSearchedItems() {
        this(new RoadInformation());
    }
    public RoadInformationSearchedItems(RoadInformation r) 
    {
        this.roadInfo = r;
    }
    
    /**
     * Final, so every update clears and refills its feature list rather than replacing the
     * collection.
     */
    final GeoJSONFeatureCollection foundItems = new GeoJSONFeatureCollection();

    public void clear()
    {
        // Resets the search results but keeps roadInfo.
        temporaryAddress = null;
        foundItems.features.clear();
    }
    
    /**
     * The feature objects themselves are shared with the source, not duplicated, and roadInfo
     * becomes the same object as the source's.
     */
    public void copyFrom(RoadInformationSearchedItems other)
    {
        this.temporaryAddress = other.temporaryAddress;
        this.foundItems.features.clear();
        this.foundItems.features.addAll(other.foundItems.features);
        this.roadInfo = other.roadInfo;
    }
    
    /**
     * Only added items with valid geometry
     */
    public  int setFoundItems(GeoJSONFeatureCollection features) {
        // Returns how many features had no geometry. For example, 5 features with 2 lacking
        // geometry keeps 3 and returns 2. Any geometry type is accepted here, so getLine may later
        // return null for some of them.
        int missingResults = 0;
        foundItems.features.clear();
        for(GeoJSONFeature feature : features)
        {
            if (feature.geometry != null)
                foundItems.features.add(feature);
            else
                missingResults++;
        }
        return missingResults;
    }
    

    public  void setFoundItem(GeoJSONFeature feature) {
        // The list is cleared even when the new feature has no geometry, which leaves no found
        // items.
        foundItems.features.clear();
        if (feature.geometry != null) 
            foundItems.features.add(feature);
    }
    
    /**
     * Convert Nominatim results into {@link GeoJSONFeature} items
     * that are of the type {@link GeoJSONGeometryTypeEnum#LineString}.
     * Only added items with valid LineString geometry.
     */
    public int setFoundItems(List<NominatimResultItem> nominatim) {
        // Items without any geojson are neither added nor counted. Only items whose geometry is
        // not a LineString count as missing.
        int missingResults = 0;

        foundItems.features.clear();
        for(NominatimResultItem item : nominatim)
        {
            GeoJSONFeature feature = new GeoJSONFeature();
            feature.id = Long.toString(item.osm_id);
            feature.setProperty("description", item.display_name);
            
            if (item.geojson != null)
            {
                if (item.geojson.getEnum() == GeoJSONGeometryTypeEnum.LineString)
                {
                    feature.geometry = item.geojson;
                    foundItems.features.add(feature);
                }
                else
                    missingResults++;
            }
        }

        return missingResults;
    }
    
    /**
     * If false will not be able to record a route.
     * 
     * @return true when got a minimum amount of information about the road
     */
    public boolean hasRoadInfo() {
        
        // Both a road system and a local government name are required.
        if (this.roadInfo.roadSystem == null)
        {
            //problem could be State Roads such as Michigan M14, M36, etc   Which are actually just states with local roads
            //Therefore this all/nothing is a problem.
            return false;
        }
        
        if (this.roadInfo.localGovernment.Name == null)
            return false;
        
        return true;
    }
    
    public boolean hasItems()
    {
        return foundItems.features.size() > 0;
    }

    public Iterable<GeoJSONFeature> items() {
        return foundItems;
    }
    
    /**
     * Number of found items
     */
    public int size()
    {
        return foundItems.features.size();
    }
    

    public GCNetworkSegment toGCNetworkSegment() {
        List<CoordinateObject> allPoints = new ArrayList<>();
        for(int l=0; l < this.size(); l++)
        {
            GeoJSONParser.LineString line = getLine(l);
            if (line == null)
                continue;
            for(int i=0; i < line.coordinates.size(); i++)
            {
                double[] lngLat = line.coordinates.get(i);
                // GeoJSON positions are stored as longitude then latitude, so the indexes are
                // swapped to build a latitude/longitude coordinate.
                LatLongCoordinate c = new LatLongCoordinate(lngLat[1], lngLat[0]);
                allPoints.add(c);
            }
        }
        CoordinateObjectComputation.computeStraightLine(allPoints);
  
        GCNetworkSegment s = new GCNetworkSegment(0L);
        s.attributes.regionname = roadInfo.localGovernment.Name;
        s.attributes.pathname = roadInfo.roadSystemOther.Name;
        s.attributes.description = roadInfo.additionalInfo;
        
        LatLongCoordinate[] pointsForRoute = new LatLongCoordinate[allPoints.size()];
        allPoints.toArray(pointsForRoute);
        s.setPoints(pointsForRoute);

       // Direction and length are computed only after setPoints, because both are derived from the
       // segment's stored points. The length is truncated to whole meters.
       ChannelDirEnum dir = ComputeGradient.computeDir(s);
       s.setOriginLeg(dir);
       
       double lengthM = ComputeLength.getMeters(s);
       s.setLengthM( (long) lengthM);
        
        
        return s;
    }
    
    public GeoJSONParser.LineString getLine(int index)
    {
        // An index past the end returns null, while a negative index throws from List.get.
        if (index >= foundItems.features.size())
            return null;
        GeoJSONFeature item = foundItems.features.get(index);
        
        if (item.geometry.getEnum() != GeoJSONGeometryTypeEnum.LineString)
            return null;
        
        return (GeoJSONParser.LineString) item.geometry;
    }
    

}

/*
 * Holds the assets, trajectories and surfaces of one scene, all sharing a single SceneOrigin. Each
 * add method builds the element, links it to the origin, passes it to the optional geometry
 * factory and then appends it, so the factory sees an element before it is listed. Assets placed
 * by lat/lng get their X/Y later from recomputePositionsFromLatLng, which derives the origin from
 * the assets when none was set. Lookups by serial or ID scan in insertion order and return the
 * first match or null.
 */
package solvedex.scenes;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.math.LatLngToPixel;

import java.util.ArrayList;
import java.util.Iterator;

public class ComponentScene implements Iterable<ComponentAsset> {
    private final ArrayList<ComponentAsset> assets = new ArrayList<ComponentAsset>();
    private final ArrayList<ComponentTrajectory> trajectories = new ArrayList<ComponentTrajectory>();
    private final ArrayList<SceneSurface> surfaces = new ArrayList<SceneSurface>();

    // don't have anything to map to
    private final ArrayList<Object> defs = new ArrayList<Object>();
    private final ArrayList<Object> decorations = new ArrayList<Object>();

    public String title;
    
	/**
	 * Shared by reference with every element added, so changes made by a parser or by the
	 * recompute step are seen by all of them.
	 */
	public final SceneOrigin origin = new SceneOrigin();

	/**
	 * May be null; every add method checks before notifying it, and its boolean results are
	 * ignored.
	 */
	private final ComponentGeometryFactory geometryFactory;

	public ComponentScene(ComponentGeometryFactory f) {
	    geometryFactory = f;
	}

	/**
	 * Takes the smallest latitude and longitude over all assets. Assets added through addAsset
	 * keep llh at 0, 0 and so count as lat 0, lng 0; with no assets the origin becomes 90, 180.
	 */
	private void recomputeOriginAsBottomLeft () {
        double MIN_LAT = 90;
	    double MIN_LNG = 180;

	    for (ComponentAsset asset : assets) {
	        if ( asset.llh[0] < MIN_LAT )
	            MIN_LAT = asset.llh[0];

            if ( asset.llh[1] < MIN_LNG )
                MIN_LNG = asset.llh[1];
        }

        this .origin .lat = MIN_LAT;
        this .origin .lng = MIN_LNG;
    }

    /**
     * Same scan but keeps the largest latitude, anchoring at the top; with no assets it yields
     * -90, 180.
     */
    private void recomputeOriginAsTopLeft () {
        double MAX_LAT = -90;
        double MIN_LNG = 180;

        for (ComponentAsset asset : assets) {
            if ( asset.llh[0] > MAX_LAT )
                MAX_LAT = asset.llh[0];

            if ( asset.llh[1] < MIN_LNG )
                MIN_LNG = asset.llh[1];
        }

        this .origin .lat = MAX_LAT;
        this .origin .lng = MIN_LNG;
    }

	/**
	 * With no assets the box keeps its initial inverted corners.
	 */
	public SceneViewBox computeViewBox() {
	    SceneViewBox result = new SceneViewBox();
	    for (ComponentAsset point : assets ) {
	        result.update(point);
        }
	    return result;
    }
	
	/**
	 * true derives a bottom-left origin, false a top-left one. Only an origin of exactly 0, 0
	 * counts as unset, so one read from a file is kept. Every asset's X/Y is then overwritten with
	 * getMeterXY of its llh relative to the origin, including assets placed through addAsset.
	 */
	public void recomputePositionsFromLatLng ( boolean BottomLeft_or_TopLeft ) {

        // an unset origin is derived from the assets' lat/lng
	    if ( origin.lat == 0 && origin.lng == 0 ) {
	        if ( BottomLeft_or_TopLeft )
	            recomputeOriginAsBottomLeft();
	        else
                recomputeOriginAsTopLeft();
	    }
	    
        LatLngToPixel llTransform = new LatLngToPixel ( origin.lat, origin.lng ); 
	    for (ComponentAsset asset : assets) {
            PointXY XY = llTransform.getMeterXY( asset.llh[0], asset.llh[1] );
            asset.set( XY.getX(), XY.getY() );
        }
	}
	
	/**
	 * Height is stored as 0, and X/Y stay at 0, 0 until recomputePositionsFromLatLng runs.
	 */
	public ComponentAsset addAssetFromLatLng (
            final double lat, final double lng,
            String assetClassID, String serialNumber
    ) {
	    ComponentAsset result = new ComponentAsset();
	    
	    result.origin = origin;
        result.assetClassID = assetClassID;
        result.serialNumber = serialNumber;
	    result.setLatLngHeight ( lat, lng, 0 );

	    if (geometryFactory != null) {
	        geometryFactory.setAsset(result);
	    }
	    assets.add(result);
	    return result;
	}

    /**
     * rotationFractionOf1 is a fraction of a full turn; the SVG parser stores degrees divided by
     * 360 in this field, so 90 degrees becomes 0.25.
     */
    public ComponentAsset addAsset ( double X, double Y, double rotationFractionOf1, String assetClassID, String serialNumber ) {
        ComponentAsset result = new ComponentAsset();
        
        result.origin = origin;
        result.set( X,Y );
        result.rotation = rotationFractionOf1;
        result.assetClassID = assetClassID;
        result.serialNumber = serialNumber;

        if (geometryFactory != null) {
            geometryFactory.setAsset(result);
        }
        assets.add(result);
        return result;
    }

	/**
	 * serialNumber must not be null, as equals is called on it; with duplicate serials the
	 * earliest added asset wins.
	 */
	public ComponentAsset getAssetFromSerial( String serialNumber ) {
	    for ( ComponentAsset asset : this.assets ) {
	        if (serialNumber.equals(asset.serialNumber) )
	            return asset;
	    }
	    return  null;
    }

	/**
	 * An unknown serial is ignored silently.
	 */
	public void setAssetLabel (String serialNumber, String label) {
	    ComponentAsset asset = getAssetFromSerial ( serialNumber );
	    if (asset == null )
	        return;
        asset .label = label;
    }

    @Override
    public Iterator<ComponentAsset> iterator() {
        return assets .iterator();
    }

    /**
     * Returns the internal list itself, so it reflects later additions.
     */
    public Iterable<ComponentAsset> assets() {
        return assets;
    }

    public ComponentTrajectory addTrajectory(
            String uniqueID, String label
    ) {
		ComponentTrajectory result = new ComponentTrajectory();
		result.origin = origin;
		result. ID = uniqueID;
		result.label = label;

		if (geometryFactory != null) {
			geometryFactory.setTrajectory(result);
		}
		trajectories.add(result);
		return result;
	}

    public ComponentTrajectory addTrajectory(
            String uniqueID, String label,
            double X1, double Y1, double X2, double Y2
    ) {
        final ComponentTrajectory result = this.addTrajectory( uniqueID, label );
        result.addPoint( X1, Y1 );
        result.addPoint( X2, Y2 );
        return result;
    }

    public Iterable<ComponentTrajectory> trajectories() {
        return trajectories;
    }

	/**
	 * Looks up the decimal string form, so 7 finds ID "7".
	 */
	public ComponentTrajectory getTrajectoryFromID(int id) {
	    return getTrajectoryFromID( Integer.toString(id) );
	}

	public int numberOfTrajectories() {
	    return trajectories.size();
    }

    /**
     * Same null and first-match rules as getAssetFromSerial.
     */
    public ComponentTrajectory getTrajectoryFromID( String id) {
        for ( ComponentTrajectory trajectory : trajectories) {
            if ( id.equals(trajectory .ID))
                return trajectory;
        }
        return null;
    }

    public Iterable<SceneSurface> surfaces() {
        return surfaces;
    }

    public SceneSurface addSurface(String assetClassID, String uniqueID, String label) {
        final SceneSurface result = new SceneSurface();
        result.origin = origin;
        result.assetClassID = assetClassID;
		result.ID = uniqueID;
        result.label = label;
        if (geometryFactory != null) {
            geometryFactory.setSurface(result);
        }
        surfaces.add(result);
        return result;
    }

    public SceneSurface addSurface(
            String assetClassID, String uniqueID, String label,
            double X1, double Y1, double X2, double Y2
    ) {
        final SceneSurface result = addSurface( assetClassID, uniqueID, label );
        result.addPoint( X1,Y1 );
        result.addPoint( X2,Y2 );
        return result;
    }

    public SceneSurface getSurfaceFromID(String id) {
	    for ( SceneSurface surface : surfaces ) {
	        if ( id.equals(surface.ID))
	            return surface;
        }
        return null;
    }
}

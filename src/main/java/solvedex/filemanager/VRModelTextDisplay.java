/*
 * Builds a plain-text report of a VRModel, one item per line: camera settings, pixel adjustment,
 * view position, the optional virtual object, then scene geometry. apply feeds each line to a
 * line-feed-joined builder and returns its text. The virtual-object section reads the parent
 * controller's setup fields. It is left out when the no-argument constructor supplied a null
 * parent or no object is chosen.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.XYPoint;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;
import solvedex.tupiai.vrmodel.AbstractSceneLine;
import solvedex.tupiai.vrmodel.SceneGeometry;
import solvedex.tupiai.vrmodel.ScenePolygon;
import solvedex.tupiai.vrmodel.SceneStopLine;
import solvedex.tupiai.vrmodel.VRModel;

import java.text.DecimalFormat;
import java.util.function.Consumer;
import java.util.function.Function;

// Text summary of a VRModel: camera, adjustments and scene geometry
public class VRModelTextDisplay extends AIVehicleDetectionController.AIVehicleDetectionController_Parented implements Function<VRModel, String> {
    
	/**
	 * Two decimals for ordinary measurements and six for latitude and longitude; for example
	 * 12.3456 prints as 12.35 with df2.
	 */
	DecimalFormat df2 = new DecimalFormat("0.00");
	DecimalFormat df6 = new DecimalFormat("0.000000");

    public VRModelTextDisplay(AIVehicleDetectionController parent) {
        super(parent);
    }
    
    public VRModelTextDisplay()
    {
        this(null);
    }

	@Override
	public String apply(final VRModel vrModel)
	{
		// Each accepted string becomes one line; the builder's toString at the end returns the
		// whole report.
		final DelimitedLineBuilder.ConsumerWithLength t = DelimitedLineBuilder.createCountedFrom('\n'); 
		t.accept("CAMERA");
			t.accept("  Latitude  " + df6.format(vrModel.getCamera().getLatitude()));
			t.accept("  Longitude " + df6.format(vrModel.getCamera().getLongitude()));			
			t.accept("  Altitude (m)   " + df2.format(vrModel.getCamera().altitude));
			t.accept("  Dimensions     " + vrModel.getCamera().dimensions.getXAsInt() + "x" + vrModel.getCamera().dimensions.getYAsInt());
			t.accept("  Pan (deg)      " + df2.format(vrModel.getCamera().getHorizontalDirDegrees()));
			t.accept("  Tilt (deg)     " + df2.format(vrModel.getCamera().getVerticalDirDegrees()));
			t.accept("  Roll (deg)     " + df2.format(vrModel.getCamera().getRollDirDegrees()));
			// The field of view is truncated, not rounded, so 59.9 degrees shows as 59.
			t.accept("  Zoom (FOV deg) " + (int) vrModel.projection.getFieldOfViewAngle());
			t.accept("  Barrel Distort " + df2.format(vrModel.projection.getBarrelDistortion()));
		
			t.accept("Pixel Adjustment");
			t.accept("  X (side)       " + vrModel.getAdjust().getXAsInt());
			t.accept("  Y (in/out)     " + vrModel.getAdjust().getYAsInt());
		
			t.accept("View position (Geo XYZ)");
			final XYPoint distanceM = vrModel.getCameraMoved();
			t.accept("  X (side)       " + df2.format(distanceM.x));
			t.accept("  Y (in/out)     " + df2.format(distanceM.y));

		// ---- Add Virtual Reality object
		if (parent != null)
		{
			// The chosen object comes from the parent's setup controller; a null value means none
			// is chosen, so the section is skipped.
			final AIVehicleDetectionModel.MysteryObjectEnum v = (AIVehicleDetectionModel.MysteryObjectEnum) parent.vrSetupController.teapotObject.getValue();
			if (v != null)
			{
				t.accept(v.name() + " (Geo XYZ)");
				t.accept("  X " + df2.format(parent.vrSetupController.teapotX.getValue()));
				t.accept("  Y " + df2.format(parent.vrSetupController.teapotY.getValue()));
				t.accept("  Z " + df2.format(parent.vrSetupController.teapotZ.getValue()));
				t.accept("  Scale " + df2.format(parent.vrSetupController.teapotScale.getValue())); 
			}
		}
		t.accept("--------------------------");
		addGeometry(vrModel.getGeometry(), t);
		return t.toString();
	}
	

	/**
	 * The four headings are always written in this fixed order, even when a list is empty.
	 */
	private void addGeometry(SceneGeometry geometry, Consumer<String> t)
	{
		t.accept("GEOMETRY");
		t.accept("Lanes");
		for(final ScenePolygon lane : geometry.getRoadLanes()) t.accept("  " + toString(lane));
		t.accept("Crossings");
		for(final ScenePolygon crossing : geometry.getCrossings()) t.accept("  " + toString(crossing));
		t.accept("Footpaths");
		for(final ScenePolygon path : geometry.getSidewalks()) t.accept("  " + toString(path));
		t.accept("Stop Lines");
		for(final SceneStopLine stopLine : geometry.getStopLines()) t.accept("  " + toString(stopLine));
	}
	
	private String toString(final AbstractSceneLine line)
	{
		final StringBuilder result = new StringBuilder();
		// ID and title are each optional: ID only gives "ID", title only gives ": title", and
		// neither gives an empty string, so the line shows just two spaces.
		if (line.getID() != null) result.append(line.getID());
		if (line.getTitle() != null)
		{
			result.append(": ");
			result.append(line.getTitle());
		}
		
		return result.toString();
	}
}

/*
 * Turns a component scene into an SVG document tree and prints it. toSVG builds one group per
 * record type: surfaces and trajectories become polylines, assets become circles or rectangles
 * with optional text labels, and an origin circle goes under decorations. Each item is tagged with
 * an ID through SceneSVGRecType, a defs block holds an arrowhead marker, and the SVG view box is
 * set last from the scene's own bounding box. Point y values are negated for polylines, circle
 * centres and the rotation centre.
 */
package solvedex.scenes.io;

import solvedex.scenes.ComponentAsset;
import solvedex.scenes.ComponentGeometryPoint;
import solvedex.scenes.ComponentScene;
import solvedex.scenes.ComponentSceneEncoder;
import solvedex.scenes.ComponentTrajectory;
import solvedex.scenes.GeneralShapeEnum;
import solvedex.scenes.SceneSurface;
import solvedex.scenes.SceneViewBox;
import solvedex.scenes.io.ComponentSceneSVGParser.SceneSVGRecType;

import java.io.File;
import java.io.PrintWriter;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGDefs;
import org.w3c.svg.SVGGroup;
import org.w3c.svg.SVGMarker;
import org.w3c.svg.SVGObject;
import org.w3c.svg.SVGPath;
import org.w3c.svg.SVGPolyline;
import org.w3c.svg.SVGPrinter;
import org.w3c.svg.SVGRectangle;
import org.w3c.svg.SVGText;
import org.w3c.svg.SVGTransformRotate;

public class ComponentSceneSVGWriter implements ComponentSceneEncoder {
    @Override
    public void writeScene(ComponentScene scene, File f) throws Exception {
        // Opening the file creates it or truncates its existing content; the finally block closes
        // it even when writing throws.
        PrintWriter out=new PrintWriter(f);
        try {
            writeScene(scene, out);
        } finally {
            out.close();
        }
    }
    @Override
    public void writeScene(ComponentScene scene, PrintWriter out) throws Exception {
        // The whole tree is built before printing starts, so a failure inside toSVG writes nothing
        // to the writer.
        SVGPrinter p=new SVGPrinter();
        SVG svg=toSVG(scene);
        p.print(svg, out);
    }

    private SVG toSVG(ComponentScene scene){
        //first line up shapes/groups from scene components
        SVGGroup surfaces=new SVGGroup();
        SceneSVGRecType.surfaces.setID(surfaces, null);
        for (SceneSurface surface:scene.surfaces()){
            SVGPolyline obj=toSVGPolyline(surface);
            surfaces.items.add(obj);
        }

        SVGGroup assets=new SVGGroup();
        SceneSVGRecType.assets.setID(assets, null);
        for (ComponentAsset asset:scene.assets()){
            SVGObject obj=toSVGObject(asset);
            // A label is emitted only alongside a drawn shape, and only when the asset has one;
            // its ID record carries the asset's serial number.
            if (obj!=null) {
                assets.items.add(obj);
                if (asset.label!=null){
                    SVGText text=toSVGText(asset.serialNumber, asset.label);
                    text.XY.setX(asset.getX());
                    text.XY.setY(asset.getY());
                    assets.items.add(text);
                }
            }
        }

        SVGGroup trajectories=new SVGGroup();
        SceneSVGRecType.trajectories.setID(trajectories, null);
        for (ComponentTrajectory traj:scene.trajectories()){
            SVGPolyline obj=toSVGPolyline(traj);
            trajectories.items.add(obj);
        }
        SVGGroup decorations=new SVGGroup();
        SceneSVGRecType.decorations.setID(decorations, null);

        SVGCircle origin=new SVGCircle();
        SceneSVGRecType.origin.setID(origin, null);
        // The title holds the origin's latitude and longitude as "lat,lng" text, while the centre
        // uses getX/getY.
        origin.title=scene.origin.lat+","+scene.origin.lng;
        origin.c.setX(scene.origin.getX());
        origin.c.setY(scene.origin.getY());
        origin.fill="green";
        decorations.items.add(origin);

        //assemble these sections, along with the view box, into an SVG element.
        SVGDefs defs=new SVGDefs();
        SceneSVGRecType.defs.setID(defs, null);
        // The arrowhead is a triangle pointing along +x inside a 10x10 view box, anchored at its
        // centre (5,5) and drawn 3x3; auto-start-reverse turns it to follow the path direction and
        // flips it at a path start.
        SVGMarker arrowMarker=new SVGMarker();
        arrowMarker.ID=SceneSVGFormatKeyWords.TRAJECTORY_END_MARKER;
        arrowMarker.viewBox.min.setX(0);
        arrowMarker.viewBox.min.setY(0);
        arrowMarker.viewBox.width=10;
        arrowMarker.viewBox.height=10;
        arrowMarker.refXY.setX(5);
        arrowMarker.refXY.setY(5);
        arrowMarker.markerWidth=3;
        arrowMarker.markerHeight=3;
        arrowMarker.orient="auto-start-reverse";
        SVGPath arrowMarkerPath=new SVGPath();
        arrowMarkerPath.d="M 0 0 L 10 5 L 0 10 z";
        arrowMarker.items.add(arrowMarkerPath);
        defs.items.add(arrowMarker);
        SVG result=new SVG();
        // SVG paints in document order, so surfaces sit at the bottom and trajectories are drawn
        // on top; defs render nothing themselves.
        result.body.add(defs);
        result.body.add(surfaces);
        result.body.add(decorations);
        result.body.add(assets);
        result.body.add(trajectories);
        computeViewBox(scene.computeViewBox(), result);
        return result;
    }
    private SVGText toSVGText(String serialNumber, String label){
        SVGText result=new SVGText();
        SceneSVGRecType.label.setID(result, serialNumber);
        result.label=label;
        return result;
    }
    private void computeViewBox(SceneViewBox vb, SVG svg){
        // The box is scaled first, then its top edge is negated to become the SVG min y. For
        // example, a scaled box with bottom-left y 2 and YSpan 8 has top y 10, giving min y -10
        // and height 8, which covers the negated point range -10 to -2.
        vb=vb.scale(.1);
        //SVG viewbox has top-left and width/height. svg y is inverted compared to simulator y.
        ComponentGeometryPoint bottomLeft=vb.bottomLeft();
        svg.viewBox.min.setX(bottomLeft.getX());
        svg.viewBox.min.setY(-(bottomLeft.getY()+vb.YSpan()));
        svg.viewBox.width=vb.XSpan();
        svg.viewBox.height=vb.YSpan();
    }

    private SVGPolyline toSVGPolyline(ComponentTrajectory traj){
        SVGPolyline result=new SVGPolyline();
        SceneSVGRecType.trajectory.setID(result, traj.ID);

        result.title=SceneSVGFormatKeyWords.TRAJECTORY;
        if (traj.color!=null) result.stroke=traj.color;
        else result.stroke="blue";
        // A trajectory with no colour falls back to a blue stroke; each point's y is negated to
        // match the flipped view box.
        for (ComponentGeometryPoint point:traj.points) result.addPoint(point.getX(), -point.getY());
        return result;
    }
    private SVGPolyline toSVGPolyline(SceneSurface surface){
        SVGPolyline result=new SVGPolyline();
        SceneSVGRecType.surface.setID(result, surface.ID);
        result.title=surface.assetClassID;
        // Without a colour, fill and stroke keep the polyline's defaults.
        if (surface.color!=null) {
            result.fill=surface.color;
            result.stroke=surface.color;
        }
        // The stroke is half the surface width: a width of 4 gives a stroke of 2.
        result.stroke_width=surface.width/2.;
        for (ComponentGeometryPoint point:surface.points) result.addPoint(point.getX(), -point.getY());
        return result;
    }
    private SVGObject toSVGObject(ComponentAsset geom){
        SVGObject result=null;
        // A circle uses length as its diameter, so a length of 6 gives radius 3; every other shape
        // becomes a length-by-width rectangle.
        if (geom.generalShape==GeneralShapeEnum.circle){
            SVGCircle circle=new SVGCircle();
            circle.c.setX(geom.getX());
            circle.c.setY(-geom.getY());
            circle.r=geom.length/2;
            if (geom.color!=null) circle.fill=geom.color;
            result=circle;
        } else {
            SVGRectangle rect=new SVGRectangle();
            rect.XY.setX(geom.getX());
            rect.XY.setY(geom.getY());
            rect.width=geom.length;
            rect.height=geom.width;
            if (geom.color!=null) rect.fill=geom.color;
            // A rotation is written only when it is non-zero; it turns the rectangle about the
            // centre from getCenterXY, with that centre's y negated.
            if (geom.rotation!=0){
                double[] center=geom.getCenterXY();
                SVGTransformRotate rotation=new SVGTransformRotate();
                rotation.rotation=geom.rotation;
                rotation.center[0]=center[0];
                rotation.center[1]=-center[1];
                rect.transform=rotation.toString();
            }
            result=rect;
        }
        // Both shape kinds get the asset ID record keyed by serial number, with the asset class as
        // title.
        SceneSVGRecType.asset.setID(result, geom.serialNumber);
        result.title=geom.assetClassID;
        return result;
    }
}

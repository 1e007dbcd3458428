/*
 * Reads an SVG file into a ComponentScene by classifying each top-level element with
 * SceneSVGRecType and running that type's exec. At top level, only a circle marked _ORIGIN_ and
 * groups or defs with the reserved IDs _ASSETS_, _SURFACES_, _TRAJECTORIES_, _DECORATIONS_ and
 * _DEFS_ are recognised. Each group handler first collects _LABEL_FOR_ text into a shared
 * serial-to-label map, then builds its children. SVG Y grows downward, so every Y read is negated
 * into the scene's Y-up frame.
 */
package solvedex.scenes.io;

import solvedex.scenes.ComponentAsset;
import solvedex.scenes.ComponentGeometryFactory;
import solvedex.scenes.ComponentScene;
import solvedex.scenes.ComponentSceneParser;
import solvedex.scenes.ComponentTrajectory;
import solvedex.scenes.SceneSurface;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGDefs;
import org.w3c.svg.SVGGroup;
import org.w3c.svg.SVGLine;
import org.w3c.svg.SVGObject;
import org.w3c.svg.SVGParser;
import org.w3c.svg.SVGPoint;
import org.w3c.svg.SVGPolyline;
import org.w3c.svg.SVGRectangle;
import org.w3c.svg.SVGText;
import org.w3c.svg.SVGTransformRotate;

public class ComponentSceneSVGParser implements ComponentSceneParser {

    /**
     * The factory goes to the scene, which notifies it of each element as it is added. The label
     * map is shared by all handlers, so a label in one group can name a surface or trajectory in
     * another, as long as the label's group comes first.
     */
    @Override
    public ComponentScene parseScene(File file, ComponentGeometryFactory factory) throws Exception {
        final ComponentScene result = new ComponentScene(factory);

        final SVG svg = SVGParser.parseSVG( file);
        final HashMap<String,String> componentLabels = new HashMap<String, String>();
        for ( SVGObject element : svg.body ) {
            final SceneSVGRecType recType = getRecType(element);
            recType .exec( element, result, componentLabels );
        }
        // Runs last so that asset labels apply wherever their text appears in the file; serials
        // with no asset are dropped by setAssetLabel.
        for ( Map.Entry<String,String> entry : componentLabels .entrySet() ) {
            result .setAssetLabel (entry .getKey(), entry .getValue() );
        }

        return result;
    }

    /**
     * The label, asset, surface and trajectory kinds are never tried here and are reached only
     * through their group handlers, so such elements at top level fall to unknown.
     */
    private SceneSVGRecType getRecType(SVGObject element) {
        if ( SceneSVGRecType .origin .matches( element ))
            return SceneSVGRecType.origin;
        if ( SceneSVGRecType .defs .matches( element ))
            return SceneSVGRecType.defs;
        if ( SceneSVGRecType .assets .matches( element ))
            return SceneSVGRecType.assets;
        if ( SceneSVGRecType .surfaces .matches( element ))
            return SceneSVGRecType.surfaces;
        if ( SceneSVGRecType .trajectories .matches( element ))
            return SceneSVGRecType.trajectories;
        if ( SceneSVGRecType .decorations .matches( element ))
            return SceneSVGRecType.decorations;
        return SceneSVGRecType.unknown;
    }

    /**
     * Each constant recognises an SVG element (matches), turns it into scene content (exec) and
     * writes the element ID this format uses for it (setID).
     */
    public static enum SceneSVGRecType {
        /**
         * Fallback returned by getRecType so that the parse loop can call exec on every element;
         * it never matches and does nothing.
         */
        unknown {
            @Override public boolean matches(SVGObject element) {
                return false;
            };
            public void exec(SVGObject element, ComponentScene container,
                             Map<String, String> componentLabels) {
            }
            @Override public void setID(SVGObject element, String serialNumber) {}
        },
        origin {
            // Requires a circle whose ID is _ORIGIN_ in any letter case and whose title is
            // present.
            @Override public boolean matches(SVGObject element) {
                if ( element .ID == null )
                    return false;
                if ( (element instanceof SVGCircle)
                  && element .ID .equalsIgnoreCase("_ORIGIN_")
                  && element .title != null ) {
                    return true;
                }
                return false;
            }; // title is "lat,lng"
            // The title "45.5,-122.6" gives lat 45.5 and lng -122.6; a title without a comma
            // throws ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
            // The circle centre becomes the origin's X/Y with Y flipped, and a lat/lng other than
            // 0, 0 stops ComponentScene from deriving an origin later.
            public void exec(SVGObject element, ComponentScene result, Map<String,String> componentLabels ) {
                final SVGCircle circle = (SVGCircle) element;
                final String [] latLng = element .title .split ( "," );
                result .origin .lat = Double.parseDouble ( latLng [0] );
                result .origin .lng = Double.parseDouble ( latLng [1] );
                result .origin .setX ( circle .c .getX() );
                result .origin .setY ( -circle .c .getY() );
            };

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = "_ORIGIN_";
            }
        },
        label {
            // Only text elements whose ID starts with _LABEL_FOR_ qualify; the rest of the ID
            // names the serial or ID being labelled.
            @Override public boolean matches(SVGObject element) {
                if ( element .ID == null )
                    return false;
                if ( element instanceof SVGText )
                    return element .ID .startsWith("_LABEL_FOR_");
                return false;
            };
            public void exec(SVGObject element, ComponentScene result, Map<String,String> componentLabels ) {
                final SVGText text = (SVGText) element;
                // 11 is the length of _LABEL_FOR_, so _LABEL_FOR_P42 stores the text's label under
                // P42; a later label for the same key replaces the earlier one.
                componentLabels .put ( text .ID .substring (11), text .label );
            };

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = "_LABEL_FOR_" + serialNumber;
            }
        },
        asset {
            // Any element with both an ID and a title matches, so the check relies on being
            // applied only to children of the assets group.
            @Override public boolean matches(SVGObject element) {
                if ( element .ID == null || element .title == null )
                    return false;
                return true;   // if you've got ID and Title then it's an asset
            };
            public void exec(SVGObject element, ComponentScene result, Map<String,String> componentLabels) {
                // The title becomes the asset class and the ID becomes the serial number.
                if ( element instanceof SVGCircle ) {
                    final SVGCircle circle = (SVGCircle) element;
                    final ComponentAsset comp = result.addAsset (
                            circle.c.getX(), -circle.c.getY(), 0, circle.title, circle.ID
                    );
                    // A circle of radius 5 becomes a 10 by 10 footprint.
                    comp.width = circle.r * 2;
                    comp.length = circle.r * 2;
                } else if (element instanceof SVGRectangle) {
                    final SVGRectangle rect = (SVGRectangle) element;
                    final ComponentAsset comp = result.addAsset (
                            rect.XY.getX(), -rect.XY.getY(), 0, rect.title, rect.ID
                    );
                    // SVG width runs along X and maps to length, and SVG height maps to width,
                    // matching getCenterXY's use of length along X.
                    comp.width = rect.height;
                    comp.length = rect.width;

                    // A rotate() transform replaces the 0 passed to addAsset; without one the
                    // rotation stays 0.
                    final SVGTransformRotate rot = getRotation(rect.transform);
                    if ( rot != null )
                        comp.rotation = rot.rotation;
                }
            }

            // Reads the first rotate(...) in the transform and expects angle, cx and cy separated
            // by commas: rotate(90, 10, 20) gives 0.25 of a turn and centre (10, -20). Fewer than
            // three values throw ArrayIndexOutOfBoundsException, and values separated only by
            // spaces cannot be parsed.
            private SVGTransformRotate getRotation( String transform ) {
                if ( transform == null )
                    return null;

                int posStart = transform .indexOf ( "rotate(" );
                if ( posStart == -1 )
                    return null;

                int posEnd = transform .indexOf ( ')', posStart+1 );
                if ( posEnd == -1 )
                    return null;

                // 7 skips the text rotate( itself.
                String rotateParamstr = transform .substring ( posStart + 7, posEnd );
                String [] rotateParams = rotateParamstr .split ( "," );

                final SVGTransformRotate result = new SVGTransformRotate ();
                result .rotation = Double .parseDouble ( rotateParams [0]  .trim() ) / 360;
                result .center[0] = Double .parseDouble ( rotateParams [1] .trim() );
                result .center[1] = -Double .parseDouble ( rotateParams [2] .trim() );

                return result;
            }

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = serialNumber;
            }
        },
        assets {
            // The group ID is compared ignoring case, so _assets_ also matches.
            @Override public boolean matches(SVGObject element) {
                if ( element instanceof SVGGroup )
                    return "_ASSETS_" .equalsIgnoreCase( element .ID );
                return false;
            }
            public void exec(
                    SVGObject element, ComponentScene result, Map<String,String> componentLabels
            ) {
                final SVGGroup group = (SVGGroup) element;
                for ( SVGObject label : group .items ) {
                    if (SceneSVGRecType.label .matches( label ))
                        SceneSVGRecType.label .exec( label, result, componentLabels );
                }
                // This pass also sees the label text, which can match asset when it has a title,
                // but exec skips anything that is not a circle or rectangle.
                for ( SVGObject asset : group .items ) {
                    if (SceneSVGRecType.asset .matches( asset ))
                        SceneSVGRecType.asset .exec( asset, result, componentLabels );
                }
            }

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = "_ASSETS_";
            }
        },
        surface {
            // Every polyline or line matches, since this test is only applied to children of the
            // surfaces group; ID and title are not checked.
            @Override public boolean matches(SVGObject element) {
                if ((element instanceof SVGPolyline)
                 || (element instanceof SVGLine))
                    return true;  // as above with assets, if it's a child of surfaces it's not anything else
                return false;
            };
            public void exec(SVGObject element, ComponentScene result, Map<String,String> componentLabels ) {
                if ( element instanceof SVGPolyline ) {
                    final SVGPolyline line = (SVGPolyline) element;
                    // A polyline with fewer than two points is skipped without creating a surface.
                    if ( line .points .size() < 2 )
                        return; // bad or no points
                    // The title is the asset class and the ID is the unique ID; the label comes
                    // from the map and is null when no _LABEL_FOR_ text was seen.
                    final SceneSurface surface = result .addSurface( line .title, line .ID, componentLabels .get ( line .ID ) );
                    // A stroke width of 1.5 gives a surface width of 3.0; without one, the
                    // SceneSurface default of 3.0 stays.
                    if ( line .stroke_width != null )
                        surface .width = line .stroke_width * 2;
                    for ( SVGPoint pt : line .points )
                        surface .addPoint( pt .getX(), -pt .getY() );
                } else if ( element instanceof SVGLine ) {
                    final SVGLine line = (SVGLine) element;
                    final SceneSurface surface = result .addSurface( line .title, line .ID, componentLabels .get ( line .ID ) );
                    if ( line .stroke_width != null )
                        surface .width = line .stroke_width * 2;
                    surface .addPoint( line .p1 .getX(), -line .p1 .getY() );
                    surface .addPoint( line .p2 .getX(), -line .p2 .getY() );
                }
            }

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = serialNumber;
            }
        },
        surfaces {
            @Override public boolean matches(SVGObject element) {
                if ( element instanceof SVGGroup )
                    return "_SURFACES_" .equalsIgnoreCase( element .ID );
                return false;
            }
            public void exec( SVGObject element, ComponentScene result, Map<String,String> componentLabels) {
                final SVGGroup group = (SVGGroup) element;
                // Labels are collected in a first pass so they are in the map before any surface
                // asks for its label, whatever their order within the group.
                for ( SVGObject label : group .items ) {
                    if (SceneSVGRecType.label .matches( label ))
                        SceneSVGRecType.label .exec( label, result, componentLabels );
                }
                for ( SVGObject surf : group .items ) {
                    if (SceneSVGRecType.surface .matches( surf ))
                        SceneSVGRecType.surface .exec( surf, result, componentLabels );
                }
            }

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = "_SURFACES_";
            }
        },
        trajectory {
            @Override public boolean matches(SVGObject element) {
                // Same shape test as surface; which of the two applies depends only on the
                // enclosing group.
                if ((element instanceof SVGPolyline)
                 || (element instanceof SVGLine))
                    return true;  // as above with assets & surfaces, if it's a child of trajectory it's not anything else
                return false;
            };
            public void exec(SVGObject element, ComponentScene result, Map<String,String> componentLabels ) {
                // Unlike surfaces, polylines are accepted here with any number of points,
                // including none.
                if ( element instanceof SVGPolyline ) {
                    final SVGPolyline line = (SVGPolyline) element;
                    // Trajectories keep no title or stroke width; only the ID and the mapped label
                    // are used.
                    final ComponentTrajectory traj =
                            result.addTrajectory( line.ID, componentLabels .get ( line .ID ) );
                    for (SVGPoint point : line.points)
                        traj .addPoint( point.getX(), -point.getY() );
                } else if ( element instanceof SVGLine ) {
                    final SVGLine line = (SVGLine) element;
                    final ComponentTrajectory traj =
                            result.addTrajectory( line.ID, componentLabels .get ( line .ID ));
                    traj .addPoint( line .p1 .getX(), -line .p1 .getY() );
                    traj .addPoint( line .p2 .getX(), -line .p2 .getY() );
                }
            }

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = serialNumber;
            }
        },
        trajectories {
            @Override public boolean matches(SVGObject element) {
                if ( element instanceof SVGGroup )
                    return "_TRAJECTORIES_" .equalsIgnoreCase( element .ID );
                return false;
            }
            public void exec(SVGObject element, ComponentScene result, Map<String,String> componentLabels) {
                final SVGGroup group = (SVGGroup) element;
                // As with surfaces, labels go into the map first so each trajectory finds its
                // label when created.
                for ( SVGObject label : group .items ) {
                    if (SceneSVGRecType.label .matches( label ))
                        SceneSVGRecType.label .exec( label, result, componentLabels );
                }
                for ( SVGObject traj : group .items ) {
                    if (SceneSVGRecType.trajectory .matches( traj ))
                        SceneSVGRecType.trajectory .exec( traj, result, componentLabels );
                }
            }

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = "_TRAJECTORIES_";
            }
        },
        decorations {
            @Override public boolean matches(SVGObject element) {
                if ( element instanceof SVGGroup )
                    return "_DECORATIONS_" .equalsIgnoreCase( element .ID );
                return false;
            }
            @Override public void exec(SVGObject element, ComponentScene result, Map<String,String> componentLabels) {
                // don't have anything to put them into
            }

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = "_DECORATIONS_";
            }
        },
        defs {
            @Override public boolean matches(SVGObject element) {
                // Requires a defs element, not a group, whose ID is _DEFS_ in any letter case.
                if ( element instanceof SVGDefs )
                    return "_DEFS_" .equalsIgnoreCase( element .ID );
                return false;
            }
            @Override public void exec(SVGObject element, ComponentScene result, Map<String,String> componentLabels) {
                final SVGDefs defs = (SVGDefs) element;
                for ( SVGObject object : (List<SVGObject>) (List) defs .items ) {

                }
            }

            @Override public void setID(SVGObject element, String serialNumber) {
                element .ID = "_DEFS_";
            }
        };

        /**
         * matches must be true before exec is called, because the origin, label, group and defs
         * handlers cast the element to the type that matches checked.
         */
        public abstract boolean matches(SVGObject element);
        public abstract void exec(SVGObject element,
                                  ComponentScene result,
                                  Map<String,String> componentLabels
        );

        /**
         * Writes the ID form that matches and exec read back: a fixed ID for the origin and
         * groups, _LABEL_FOR_ plus the serial for labels, or the serial itself for single
         * elements.
         */
        public abstract void setID(SVGObject element, String serialNumber);
    }
}

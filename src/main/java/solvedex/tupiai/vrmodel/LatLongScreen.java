/*
 * Holds a screen-sized grid, indexed [x][y], that links each rendered pixel to an ImageAnchorPoint
 * carrying its polygon and latitude/longitude. Cells stay null until set fills them. Lookups read
 * one cell, scan the whole grid for the anchor furthest from or nearest to a camera position, or
 * search outward from a pixel in growing square rings. The ring search runs in
 * FindNearestPixelByWinding, which is handed the same grid array and keeps its scan position and
 * fallback in fields, so getNearestToPixel builds a fresh one per call.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;

import java.util.function.Function;

public class LatLongScreen {

    final ImageAnchorPoint[][] pixels;

    /**
     * The first dimension is the width and the second the height, so a 640 by 480 screen gives
     * pixels[640][480].
     */
    public LatLongScreen(XYPoint screenDimensions) {
        pixels = new ImageAnchorPoint[screenDimensions.getXAsInt()][screenDimensions.getYAsInt()];
    }

    public int getWidthPx() {
        return pixels.length;
    }

    public int getHeightPx() {
        // Reads the length of column 0, so it needs a width of at least one.
        return pixels[0].length;
    }

    public ImageAnchorPoint get(int x, int y) {
        // Any out-of-range index is caught and reported as null, the same as an unset cell, so
        // callers can probe around edges without bounds checks.
        try {
            return pixels[x][y];
        } catch (Exception e) {
            return null;
        }
    }
    
    public ImageAnchorPoint get(XYPoint pixel) {
        return get(pixel.getXAsInt(), pixel.getYAsInt());
    }

    /**
     * Counts non-null cells with a full scan; compare it with getTotalPixels to see how much of
     * the screen is covered.
     */
    public int getPixelsSet() {
        int result = 0;
        for(int x=0; x<pixels.length; ++x)
            for(int y=0; y<pixels[0].length; ++y)
                if (pixels[x][y] != null)
                    ++result;
        return result;
    }

    public long getTotalPixels() {
        return getWidthPx() * getHeightPx();
    }

    /**
     * Points at or beyond the right or bottom edge are dropped silently. Each call replaces the
     * cell with a new anchor built from the coordinate, then copies pt into that anchor's pixel so
     * the anchor knows where it sits on screen.
     */
    protected void set(ScenePolygon poly, XYPoint pt, LatLongCoordinate coordinate, SceneGeometry geometry) {
        int x = pt.getXAsInt(), y = pt.getYAsInt();
        if (x >= getWidthPx())
            return;
        if (y >= getHeightPx())
            return;
        pixels[x][y] = new ImageAnchorPoint(poly, coordinate.getLatitude(), coordinate.getLongitude());
        pixels[x][y].getPixel().copyFrom(pt);
    }

    /**
     * Scans every set cell in x-major order and keeps the one with the greatest distance to the
     * camera. Starting maxDist at -1 lets the first set cell win, ties keep the earlier cell, and
     * an empty grid gives null.
     */
    public ImageAnchorPoint getFurthestPoint(LatLongCoordinate camera) {
        ImageAnchorPoint result = null;
        double dist, maxDist = -1;
        for(int x=0; x<getWidthPx(); ++x)
            for(int y=0; y<getHeightPx(); ++y) {
                if (pixels[x][y] == null)
                    continue;
                dist = pixels[x][y].getDistanceTo(camera);
                if (dist > maxDist) {
                    maxDist = dist;
                    result = pixels[x][y];
                }
            }
        return result;
    }

    /**
     * Same scan as getFurthestPoint but keeping the smallest distance, starting from
     * Double.MAX_VALUE; an empty grid gives null.
     */
    public ImageAnchorPoint getNearestPoint(LatLongCoordinate camera) {
        ImageAnchorPoint result = null;
        double dist, maxDist = Double.MAX_VALUE;
        int WIDTH = getWidthPx();
        int HEIGHT = getHeightPx();
        for(int x=0; x<WIDTH; ++x)
            for(int y=0; y<HEIGHT; ++y) {
                if (pixels[x][y] == null)
                    continue;
                dist = pixels[x][y].getDistanceTo(camera);
                if (dist < maxDist) {
                    maxDist = dist;
                    result = pixels[x][y];
                }
            }
        return result;
    }

    public ImageAnchorPoint getNearestToPixel(XYPoint pixel) {
        // Defaults to no surface preference and ring radii 0 to 49.
        return getNearestToPixel(pixel, null, 50);
    }

    public ImageAnchorPoint getNearestToPixel(XYPoint pixel, SurfaceTypeEnum preferredSurfaceType, int maxPixelRadius) {
        Function<XYPoint, ImageAnchorPoint> windingAround = new FindNearestPixelByWinding(pixels, maxPixelRadius, preferredSurfaceType);
        return windingAround.apply(pixel);
    }

    /**
     * Searches square rings around a centre pixel: radius 0 first, then for radius r the ring of
     * side 2r+1. The first set anchor of any type is kept as a fallback, and the search returns at
     * once on an anchor of the preferred surface type, or on any set anchor when no type is
     * preferred.
     */
    static class FindNearestPixelByWinding implements Function<XYPoint, ImageAnchorPoint> {

        public final int MAX_PIXEL_RADIUS;
        private SurfaceTypeEnum preferredSurfaceType;
        private final ImageAnchorPoint[][] pixels;
        ImageAnchorPoint bestAnySurfaceType = null;
        private int x, y;

        public FindNearestPixelByWinding(ImageAnchorPoint[][] pT, int maxPixelRadius, SurfaceTypeEnum sT) {
            this.pixels = pT;
            this.MAX_PIXEL_RADIUS = maxPixelRadius;
            this.preferredSurfaceType = sT;
        }

        @Override
        public ImageAnchorPoint apply(XYPoint center) {
            // Cleared so the fallback from a previous apply does not leak into this search.
            bestAnySurfaceType = null;
            ImageAnchorPoint pt;
            // The radius bound is exclusive, so with the default of 50 the rings up to radius 49
            // are visited. If nothing matches the preferred type, the first anchor of any type
            // that was found is returned, or null if no cell within reach was set.
            for(int radius = 0; radius < MAX_PIXEL_RADIUS; ++radius) {
                pt = getForRadius(center, radius);
                if (pt != null) {
                    if (bestAnySurfaceType==null)
                        bestAnySurfaceType = pt;
                    if (preferredSurfaceType == null || pt.getSurfaceType() == preferredSurfaceType) {
                        return pt;
                    }
                }
            }
            return bestAnySurfaceType;
        }

        private ImageAnchorPoint getForRadius(XYPoint center, int searchRadius) {
            // Radius 0 checks only the centre cell, and a bad index there is ignored. If the
            // centre holds an anchor of the wrong type, it comes back as the fallback, and apply
            // keeps searching because the type check fails.
            if (searchRadius == 0) {
                try {
                    x = center.getXAsInt();
                    y = center.getYAsInt();
                    if (pixels[x][y] != null) {
                        if (bestAnySurfaceType==null)
                            bestAnySurfaceType = pixels[x][y];
                        if (preferredSurfaceType == null || pixels[x][y].getSurfaceType() == preferredSurfaceType)
                            return pixels[x][y];
                    }
                } catch(Exception e) {
                    //Ignore invalid x/y
                }
                return bestAnySurfaceType;
            }
            // For radius 2 around (10,10), SIDE_LENGTH is 5: the top side visits x 8..12 at y 8,
            // the bottom x 8..12 at y 12, then the left and right sides visit y 8..12 at x 8 and x
            // 12. Corners are visited twice.
            final int SIDE_LENGTH = 1 + searchRadius*2;
            //Top side
            y = center.getYAsInt() - searchRadius;
            for(int i=0; i < SIDE_LENGTH; ++i) {
                x = center.getXAsInt() - searchRadius + i;
                // Cells outside the grid, including negative indices near the edges, throw and are
                // skipped here.
                try {
                    if (pixels[x][y] != null) {
                        if (bestAnySurfaceType==null)
                            bestAnySurfaceType = pixels[x][y];
                        if (preferredSurfaceType == null || pixels[x][y].getSurfaceType() == preferredSurfaceType)
                            return pixels[x][y];
                    }
                } catch(Exception e) {
                    //Ignore invalid x/y
                }
            }
            //Bottom side
            y = center.getYAsInt() + searchRadius;
            for (int i = 0; i < SIDE_LENGTH; ++i) {
                x = center.getXAsInt() - searchRadius + i;
                try {
                    if (pixels[x][y] != null) {
                        if (bestAnySurfaceType==null)
                            bestAnySurfaceType = pixels[x][y];
                        if (preferredSurfaceType == null || pixels[x][y].getSurfaceType() == preferredSurfaceType)
                            return pixels[x][y];
                    }
                } catch(Exception e) {
                    //Ignore invalid x/y
                }
            }
            //Left side
            x = center.getXAsInt() - searchRadius;
            for (int i = 0; i < SIDE_LENGTH; ++i) {
                y = center.getYAsInt() - searchRadius + i;
                try {
                    if (pixels[x][y] != null) {
                        if (bestAnySurfaceType==null)
                            bestAnySurfaceType = pixels[x][y];
                        if (preferredSurfaceType == null || pixels[x][y].getSurfaceType() == preferredSurfaceType)
                            return pixels[x][y];
                    }
                } catch(Exception e) {
                    //Ignore invalid x/y
                }
            }
            //Right side
            x = center.getXAsInt() + searchRadius;
            for (int i = 0; i < SIDE_LENGTH; ++i) {
                y = center.getYAsInt() - searchRadius + i;
                try {
                    if (pixels[x][y] != null) {
                        if (bestAnySurfaceType==null)
                            bestAnySurfaceType = pixels[x][y];
                        if (preferredSurfaceType == null || pixels[x][y].getSurfaceType() == preferredSurfaceType)
                            return pixels[x][y];
                    }
                } catch(Exception e) {
                    //Ignore invalid x/y
                }
            }
            // Returns the fallback, which may come from an earlier ring; apply then checks its
            // type again and keeps widening.
            return bestAnySurfaceType;

        }

    }
}

/*
 * Describes one on-screen touch button for a counter channel: its label, colour, hotkey, class
 * code, identifiers and an outline held as a Polygon2D. The outline comes from a vertex string,
 * from three points plus added vertices, or from a rectangle. The rectangle size helpers rely on
 * the four-vertex order that fromRectangle lays down. Some geometry methods return early when no
 * outline is set, but the string export, vertex adding and rectangle size methods expect one.
 * TouchButtonDefIO and TouchButtonStore read and write the package-private fields directly.
 */
package solvedex.filemanager.videoplayer;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.apputils.PointXYMath;
import com.vaultagemedia.math.curves.Polygon2D;

import solvedex.traffic.formats.RawFmtUtils;

/**
 * the touch button stored in a particular json file will represent a TouchButton for a particular counterchannel allowing the 
 * user to quickly record and replay a counted object.
 *
 */
public class TouchButtonDef 
{
	public String label;
	public String color;
	
	/**
	 * Stays null until a factory or one of the from... methods builds it.
	 */
	Polygon2D poly;

	/**
	 * Zero means no hotkey: getHotkey turns it into null and the JSON writer leaves it out.
	 */
	char click_hotkey;
	int classcode;		
	long buttonID; // also specifies which json file the data is stored in	
	int channelID;
	
	public String getLabel() {
		return label;
	}
	
	public String getColor() {
		return color;
	}
	
	public void scaleCoordinatesBy(double scaleValue) {
		if (poly==null) return;
		poly.scaleBy(scaleValue);
	}
	
	public void moveCoordinatesTo(int vertexID, int toX, int toY) {
		if (poly==null) return;
		poly.moveRelativeToPoint(vertexID, toX, toY);
	}
	
	/**
	 * Truncates the first vertex to ints, so (12.7, 40.2) gives "12 40"; null when no outline is
	 * set.
	 */
	public String getXY() {
		if (poly==null) return null;
		PointXY point = poly.getXY(0);
		return ((int)point.getX()) + " " + ((int)point.getY());
	}	
	
	/**
	 * Keeps only the first character; null or empty input leaves the current hotkey as it was.
	 */
	public void setHotkey(String value) {
		if (value==null) return;
		if (value.length()==0) return;
		click_hotkey = value.charAt(0);
	}
	
	
	public Character getHotkey() {
		return click_hotkey != 0 ? Character.valueOf(click_hotkey) : null;
	}	
	
	public int getClassCode() {
		return classcode;
	}	
	
	public long getButtonID() {
		return buttonID;
	}
	
	public int getChannelID() {
		return channelID;
	}	
	
	/**
	 * Writes every vertex as space-separated x y pairs in polygon order, the format
	 * fromPolyCoordinates reads back.
	 */
	public String toPolyCoordinates() {
		StringBuilder result = new StringBuilder();
		for (PointXY pt : poly) {
			if (result.length()>0) {
				result.append(' ');
			}
			result.append(pt.getX());
			result.append(' ');
			result.append(pt.getY());
		}
		return result.toString();
	}
	
	/**
	 * Fewer than six numbers keep the current outline; otherwise the first three pairs form the
	 * polygon and each later pair is appended as a vertex.
	 */
	public void fromPolyCoordinates(String vertices) {
		if (vertices==null) return;
		double[] points = RawFmtUtils.splitDouble(vertices, ' ');	
		if (points.length<6) return;
		poly = new Polygon2D(PointXYMath.newPointXY(points[0], points[1]), 
				PointXYMath.newPointXY(points[2], points[3]),
				PointXYMath.newPointXY(points[4], points[5]));
		for (int i=6; i<points.length; i+=2) {
			poly.add(points[i], points[i+1]);
		}
	}
	
	/**
	 * Vertices run top-left, top-right, bottom-right, bottom-left with bottom = top - height, so
	 * top 100, left 10, width 40, height 20 gives (10,100), (50,100), (50,80), (10,80).
	 */
	public void fromRectangle(int topPx, int leftPx, int widthPx, int heightPx) {
		int rightPx = leftPx + widthPx; 
		int bottomPx = topPx + (-1)*heightPx;
		poly = new Polygon2D(PointXYMath.newPointXY(leftPx, topPx),
				PointXYMath.newPointXY(rightPx, topPx),
				PointXYMath.newPointXY(rightPx, bottomPx));
		poly.add(leftPx, bottomPx);		
	}
	
	/**
	 * Keeps vertex 3 fixed and rebuilds vertices 0 to 2 from it: with vertex 3 at (10,80), width
	 * 60 and height 30 the result is (10,110), (70,110), (70,80).
	 */
	public void setRectangleDimensions(int widthPx, int heightPx) {
		double newX0 = poly.getXY(0).getX();
		double newY0 = poly.getXY(3).getY() + heightPx;
		poly.setXY(0, newX0, newY0);		
		
		double newX1 = poly.getXY(0).getX() + widthPx;
		double newY1 = poly.getXY(3).getY() + heightPx;
		poly.setXY(1, newX1,newY1);

		
		double newX2 = poly.getXY(3).getX() + widthPx;
		double newY2 = poly.getXY(3).getY();
		poly.setXY(2, newX2, newY2);		
		
	}
	
	/**
	 * Measures from vertex 3 to vertex 2 for width and to vertex 1 for height, which matches the
	 * fromRectangle layout; that example gives 40 and 20.
	 */
	public int getWidth() {
		return (int)(poly.getXY(2).getX() - poly.getXY(3).getX());
	}
	
	public int getHeight() {
		return (int)(poly.getXY(1).getY() - poly.getXY(3).getY());
	}
	
	
	public static TouchButtonDef create(
			long buttonID,
			int channelID,
			double p1X, double p1Y, 
			double p2X, double p2Y,
			double p3X, double p3Y) {
		TouchButtonDef result = new TouchButtonDef();
		result.poly = new Polygon2D(
				PointXYMath.newPointXY(p1X, p1Y),
				PointXYMath.newPointXY(p2X, p2Y),
				PointXYMath.newPointXY(p3X, p3Y)
				);
		result.buttonID = buttonID;
		result.channelID = channelID;
		return result;
	}
	
	public static TouchButtonDef createFromRectangle(
			long buttonID,
			int channelID,
			int topPx, int leftPx,
			int widthPx, int heightPx) {
		TouchButtonDef result = new TouchButtonDef();
		result.fromRectangle(topPx, leftPx, widthPx, heightPx);
		result.buttonID = buttonID;
		result.channelID = channelID;
		return result;
	}	
	
	public void addVertex(double x, double y) {
		poly.add(x, y);
	}
	
	@Override
	public String toString() {
		return buttonID + " " + label + " " + channelID + " " + classcode + " " + click_hotkey;
	}
	
	
}

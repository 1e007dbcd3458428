package solvedex.traffic.formats;

import java.util.ArrayList;

public class XYPointList extends ArrayList<XYPoint> {
	private static final long serialVersionUID = 1L;
}

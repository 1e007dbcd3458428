package solvedex.filemanager.filedisplaytabs;

public class LineChartWithMarkers {
}

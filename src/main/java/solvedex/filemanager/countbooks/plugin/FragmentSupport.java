/*
 * Builds menu items that show a numeric report's title and its X axis, Y axis and series names as
 * a row of fixed-width labels split by vertical separators. Each row carries a tooltip with the
 * same details on separate lines. Mouse enter and exit handlers show and hide the tooltip by hand
 * instead of installing it on the node.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.formats.reports.NumericReportID;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class FragmentSupport {
	
	
	public static CustomMenuItem MenuItem(NumericReportID id) {
		return MenuItem(
				id.getTitle(), 
				toString(id.getXAxis()), 
				toString(id.getYAxis()),
				toString(id.getSeries()));
	}
	
	/**
	 * Maps null to an empty string, so the labels never receive null.
	 */
	private static String toString(Object s) {
		return s == null ? "" : s.toString();
	}
	
	private static CustomMenuItem MenuItem(String name, String x, String y, String s) {
		return new CustomMenuItem(createNode(name, x, y, s));
	}
	
	/**
	 * The title gets 240 px and each other column 100 px, so columns line up across menu items
	 * built here.
	 */
	private static Node createNode(String title, String xaxis, String yaxis, String series) {
		Label labelTitle = new Label(title);
	 	labelTitle.setPrefWidth(240);
	 	Label labelX = new Label(xaxis);
	 	labelX.setPrefWidth(100);
	 	Label labelY = new Label(yaxis);
	 	labelY.setPrefWidth(100);
	 	Label labelS = new Label(series);
	 	labelS.setPrefWidth(100);
		
		Separator sp1 = new Separator(javafx.geometry.Orientation.VERTICAL);
		Separator sp2 = new Separator(javafx.geometry.Orientation.VERTICAL);
		Separator sp3 = new Separator(javafx.geometry.Orientation.VERTICAL);

		 
		HBox box = new HBox(labelTitle, sp1, labelX, sp2, labelY, sp3, labelS);

		StringBuilder sb = new StringBuilder();
		
		sb.append(title);
		
		sb.append("\r\n");
		sb.append("X Axis: ");
		sb.append(xaxis);
		
		sb.append("\r\n");
		sb.append("Y Axis: ");
		sb.append(yaxis);

		// On the public MenuItem path series is never null, because toString maps null to an empty
		// string, so the Series line is always added there.
		if(series!=null) {
			sb.append("\r\n");
			sb.append("Series: ");
			sb.append(series);
		}
		
		
		final Tooltip tip = new Tooltip(sb.toString());
		
		// show the tooltip just right of the row's top-right corner
		box.setOnMouseEntered(event -> {

			// Converts the row's local top-right corner to screen coordinates; the tooltip then
			// appears 8 px to the right of it and 4 px above it.
			Point2D p = box.localToScreen(box.getLayoutBounds().getMaxX(),
					box.getLayoutBounds().getMinY());
			tip.show(box, p.getX() + 8, p.getY() - 4);
		});

		box.setOnMouseExited(event -> {
			tip.hide();
		});

		tip.setFont(new Font("Arial", 20));

			

		 
		
		 return box;
	}

}

package solvedex.filemanager.filedisplaytabs;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

/**
 * A line chart that also draws vertical and horizontal marker lines at given axis values.
 */
public class LineChartWithMarkers extends LineChart<Integer, Double> {

	private static class Marker {
		final Number value;
		final boolean vertical;
		final Line line = new Line();

		Marker(Number value, boolean vertical) {
			this.value = value;
			this.vertical = vertical;
		}
	}

	private final List<Marker> markers = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public LineChartWithMarkers(Axis xAxis, Axis yAxis) {
		super(xAxis, yAxis);
	}

	/** @param color a CSS color, or null for the default */
	public void addVerticalValueMarker(Number x, String color) {
		add(new Marker(x, true), color);
	}

	/** @param color a CSS color, or null for the default */
	public void addHorizontalValueMarker(Number y, String color) {
		add(new Marker(y, false), color);
	}

	private void add(Marker m, String color) {
		if (color != null) m.line.setStroke(Color.web(color));
		markers.add(m);
		getPlotChildren().add(m.line);
		requestChartLayout();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void layoutPlotChildren() {
		super.layoutPlotChildren();
		double width = getXAxis().getWidth(), height = getYAxis().getHeight();
		for (Marker m : markers) {
			if (m.vertical) {
				double x = ((Axis) getXAxis()).getDisplayPosition(m.value);
				m.line.setStartX(x);
				m.line.setEndX(x);
				m.line.setStartY(0);
				m.line.setEndY(height);
			} else {
				double y = ((Axis) getYAxis()).getDisplayPosition(m.value);
				m.line.setStartY(y);
				m.line.setEndY(y);
				m.line.setStartX(0);
				m.line.setEndX(width);
			}
			m.line.toFront();
		}
	}
}

/*
 * Turns each detection cluster into one row of the shared SVG page. Every event is wrapped so its
 * offset time gives the X position and its detector ID gives the track, and the list goes to the
 * inherited addVertical along with the cluster's start time, speed and wheelbase.
 */
package com.wellalin.trafficsensors2.io;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Outputs a time series as SVG to a single page.
 */
public class DetectionClusterSVGTimeSeriesPrinter 
	extends SVGTimeSeriesPrinter 
	implements Consumer<DetectionCluster>
{
	static class DetectionEvent_IntervalElement implements IntervalElement {
		final DetectionEvent e;
		DetectionEvent_IntervalElement(DetectionEvent e) {
			this.e=e;
		}
		@Override
		public long getTime() {
			return e.offsetTime();
		}
		@Override
		public int getTrack() {
			return e.detectorID;
		}
	}
	
	public DetectionClusterSVGTimeSeriesPrinter(File toFile) {
		super(toFile);
	}
	
	@Override
	public void accept(DetectionCluster cluster) {
		// The first cluster seen fixes the window start, so any later cluster beyond the window
		// adds no row.
		if (!verifyTime(cluster)) return;

		List<IntervalElement> intervals = new ArrayList<>();
		for (DetectionEvent e : cluster) {
			intervals.add(new DetectionEvent_IntervalElement(e));
		}
		addVertical(cluster.getTime(), 
			cluster.speedKphAsInt(), cluster.wbaseMM(),
			intervals);
	}
	
	private void addHorizontal(DetectionCluster t) {
		for (DetectionEvent e : t) {
			double X = e.getTime()-firstTime;
			svg.addCircle(
				X*options.XScale+options.XOffset, 
				e.detectorID*options.YScale+options.YOffset, 
				options.wheelRadius, 
				options.tyreRadius, 
				options.strokeColor, 
				options.fillColor);
		}
	}

}

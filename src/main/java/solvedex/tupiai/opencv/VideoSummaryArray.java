/*
 * Counts detections by class and by minute in a 4×4 grid laid over the video frame. inc maps a
 * point to its grid cell by quarters of the frame's width and height, turns a timestamp into a
 * minute offset from the video start, and adds one to the pedestrian, car or truck count for that
 * minute. The getTotal methods sum one cell over all minutes.
 */
package solvedex.tupiai.opencv;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.vrmodel.VideoPhysicalDetails;

public class VideoSummaryArray {

	public enum PedCarTruck{
		ped,car,truck
	}

	public static class VideoSummaryArrayCellValues{
		public final int minute;
		public int peds;
		public int cars;
		public int trucks;
		public VideoSummaryArrayCellValues(int m) {
			this.minute=m;
		}
		public int get(PedCarTruck t) {
			switch(t) {
			case ped: return this.peds;
			case car: return this.cars;
			case truck: return this.trucks;
			default:return 0;
			}
		}
	}

	public static class VideoSummaryArrayCell{
		public final VideoSummaryArrayCellValues[] PerMinute;

		public VideoSummaryArrayCell(int minutes) {
			PerMinute=new VideoSummaryArrayCellValues[minutes];
			for(int i=0;i<minutes;i++) {
				PerMinute[i]=new VideoSummaryArrayCellValues(i);
			}
		}
		public void inc(long minute, int classIndex) {
			// Minutes past the end are clamped into the last minute, so late detections are still
			// counted.
			if(minute>PerMinute.length-1) {
				minute=PerMinute.length-1;
			}
			VideoSummaryArrayCellValues v=PerMinute[(int) minute];
			// Class 0 counts as a pedestrian, classes 2 and 3 as cars, and classes 5 and 7 as
			// trucks; any other class is ignored.
			switch(classIndex) {
			case 0:  v.peds++; 	  break;

			case 2:  v.cars++; 	  break;
			case 5:  v.trucks++;  break;
			case 7:  v.trucks++;  break;
			case 3:  v.cars++;	  break;
			}
		}
	}

	public final VideoSummaryArrayCell[][] cells=new VideoSummaryArrayCell[4][4];
	private final VideoPhysicalDetails size;

	public VideoSummaryArray(VideoPhysicalDetails size) {
		for(int x=0;x<4;x++) {
			for(int y=0;y<4;y++) {
				this.cells[x][y]=new VideoSummaryArrayCell(size.durationMinutes);
			}
		}
		this.size=size;
	}
	public int getTotalCars(
		int X,
		int Y
	) {
		return this.getTotal(PedCarTruck.car, X, Y);
	}

	public int getTotal(PedCarTruck t,int X,int Y) {
		int result=0;
		for(int m=0;m<this.size.durationMinutes;m++) {
			result+=cells[X][Y].PerMinute[m].get(t);
		}
		return result;
	}

	public int getTotalPeds(int X,int Y) {
		int result=0;
		for(int m=0;m<this.size.durationMinutes;m++) {
			result+=cells[X][Y].PerMinute[m].peds;
		}
		return result;
	}


	private VideoSummaryArrayCell getCell(XYPoint c) {
		// Each axis is cut into quarters; with a width of 1920, x=1000 is not below 960 but is
		// below 1440, so X=2, and anything at or beyond the full size falls into 3.
		int X=3;
		if(   c.x<(0.25*this.size.x)){
			X=0;
		}else if(c.x<(0.50*this.size.x)){
			X=1;
		}else if(c.x<(0.75*this.size.x)){
			X=2;
		}
		int Y=3;
		if(   c.y<(0.25*this.size.y)){
			Y=0;
		}else if(c.y<(0.50*this.size.y)){
			Y=1;
		}else if(c.y<(0.75*this.size.y)){
			Y=2;
		}
		return this.cells[X][Y];
	}

	public void inc(long time, XYPoint c, int classIndex) {
		VideoSummaryArrayCell cell=this.getCell(c);
		// The offset is divided by 60000, so time and getTime() are in milliseconds; 150000 after
		// the start lands in minute 2.
		long minute=Math.floorDiv(time-this.size.getTime(),60000);
		cell.inc(minute, classIndex);
	}
}

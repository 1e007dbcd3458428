package solvedex.filemanager.videosetup;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinateInTime;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AttachCoordinates {
	//the GPS coordinates with their times
	final private LatLongCoordinateInTimeList timesOfGPS = new LatLongCoordinateInTimeList();
	
	//*******************INTERFACE TO USE *******************//
	
	/**
	 * Have a timedObject as an input and a coordinate as an output 
	 * (returns null if no GPS matched)
	 * 
	 * You can use this for Image or video
	 */
	public LatLongCoordinateInTime getCoordinate(long timeOfImage){
		// Gap is in the same units as getDifference, which createFromGCF treats as milliseconds,
		// so 1400 is just under 1.4 s; a gap of exactly 1400 is rejected.
		final long MAX = 1400;//max gap
		// Linear scan over every GPS point on each call, so cost grows with the number of loaded
		// points.
		LatLongCoordinateInTime result = this.timesOfGPS.getNearestInTime(timeOfImage);
		if(result==null){
			return null;
		}
		long diff = Math.abs(result.getDifference(timeOfImage));
		
		if(diff < MAX){
			return result;
		}
		return null;
	}
	
	/**
	 * Load from GCF
	 */
	static public AttachCoordinates createFromGCF(File gpsGCF, int secondsAdjustAdd) throws Exception{
		// Missing or absent file yields null rather than an empty instance, so callers must
		// null-check.
		if(gpsGCF==null){return null;}
		if(!gpsGCF.exists()){return null;}
		
		AttachCoordinates result = new AttachCoordinates();

		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(gpsGCF,true);
		
		// Shift is given in seconds and applied as milliseconds; for example 3 seconds adds 3000
		// to each record's time.
		if(secondsAdjustAdd!=0){
			for(VehicleRec v:rtd.observations()){
				v.addTime(secondsAdjustAdd*1000);
			}
		}
		
		// The same record serves as both coordinate and time source; records without a position or
		// with time 0 are dropped by add.
		for(VehicleRec v:rtd.observations()){
			result.timesOfGPS.add(v,v);
		}
		
		return result;
	}
	
	
	/**
	 * Carries how far the matched time was from the requested one; starts at Long.MAX_VALUE so any
	 * real match is smaller.
	 */
	static class LatLongCoordinateInTimePlusDiff extends  LatLongCoordinateInTime{
		private static final long serialVersionUID = 1L;
		private long diff;
		public LatLongCoordinateInTimePlusDiff(long diff){
			this.diff = diff;
		}
	}
	


	/**
	 * List of coordinates in time
	 *
	 */
	static public class LatLongCoordinateInTimeList extends ArrayList<LatLongCoordinateInTimePlusDiff>{
		private static final long serialVersionUID = 1L;
		
		//add a new point
		public void add(CoordinateObject o, TimedObject t){
			// Long.MAX_VALUE marks "no diff assigned yet" until a transaction claims this point.
			LatLongCoordinateInTimePlusDiff item = new LatLongCoordinateInTimePlusDiff(Long.MAX_VALUE);
			item.setFrom(o.getCoordinate());
			item.dateTime = t.getTime();
			if(!item.isSet()){return;}//missing the coordiante's lat-lon or altitude :(
			if(item.dateTime == 0){return;}//missing the coordinate's time
			this.add(item);
		}
		
		/**
		 * Returns the point with the smallest absolute time difference; on ties the earliest in
		 * list order wins.
		 */
		public LatLongCoordinateInTime getNearestInTime(long time){
			long currentDiff = Long.MAX_VALUE;
			// Placeholder with dateTime 0 stands for "nothing found"; since add rejects time 0, a
			// 0 here means the list was empty.
			LatLongCoordinateInTime nearest = new LatLongCoordinateInTime();
			for(LatLongCoordinateInTime t:this){
				long diff = Math.abs(t.getDifference(time));
				if(diff<currentDiff){
					currentDiff = diff;
					nearest = t;
				}
			}
			return (nearest.dateTime != 0? nearest : null);
		}
		
	}

	
	/**
	 * When pushing GPS coordinates, there are two rules:
	 * (1) If it has been used already then check for difference between this photo and the new match.  If the new match is better than keep it, otherwise don't
	 * (2) If we don't have a match within the restricted amount of time, nothing is pushed
	 *
	 */
	public AttachCoordinatesTransaction createTransaction(){
		return new AttachCoordinatesTransaction(this);
	}

/**
 * usage
 * <code>
 * 	final AttachCoordinates coordinates = this.getAttachCoordinates();
 *	final AttachCoordinatesTransaction transaction = coordinates.createTransaction();
 *	for(FileWrapper f:videosInDir_Unsorted.get()){
 *		if(!transaction.push(f.getFile().getName(), f.getFile().lastModified())){
 *			//for testing
 *		}
 *	}
 *	for(LatLongCoordinateInTimePlusDiff item: transaction){
 *		// do something with the item (diff = how off from requested time, and title = video file name) 
 *	}  
 *
 */
	public static class AttachCoordinatesTransaction implements Iterable<LatLongCoordinateInTimePlusDiff>{
		private final AttachCoordinates attach;
		/**
		 * Keyed by GPS time, so each GPS point is assigned to at most one name; a later push can
		 * take it over.
		 */
		private final HashMap<Long,LatLongCoordinateInTimePlusDiff> usedGPSCoordinates = new HashMap<Long,LatLongCoordinateInTimePlusDiff>();
		
		AttachCoordinatesTransaction(AttachCoordinates ac){
			this.attach = ac;
		}
	
		/**
		 * This is where we add a new GPS and figure out the best match
		 */
		public boolean push(String name,long timeOfImage){
			// The cast holds because the list only ever stores LatLongCoordinateInTimePlusDiff
			// items.
			LatLongCoordinateInTimePlusDiff nearestGPS = (LatLongCoordinateInTimePlusDiff)this.attach.getCoordinate(timeOfImage);
			if(nearestGPS == null){
				return false;
			}
			// usedGPS and nearestGPS are the same list item when found, since both come from the
			// shared list.
			LatLongCoordinateInTimePlusDiff usedGPS = usedGPSCoordinates.get(nearestGPS.getTime());
			
			
			if(usedGPS==null){//not used yet, so store
				this.usedGPSCoordinates.put(nearestGPS.getTime(),nearestGPS);
				// Diff is signed here; the comparison in the else branch uses absolute values.
				nearestGPS.diff = nearestGPS.getDifference(timeOfImage);
				nearestGPS.title = name;
			}else{ // did try to assign already, see if this match a better fit for this photo than the currently associated diff
				long diffNew = usedGPS.getDifference(timeOfImage);
				// Replaces the owner only when strictly closer; an equal distance keeps the first
				// name pushed.
				if(Math.abs(diffNew) < Math.abs(nearestGPS.diff)){
					this.usedGPSCoordinates.put(nearestGPS.getTime(), nearestGPS);
					nearestGPS.diff = diffNew;
					nearestGPS.title = name;
				}
			}
			
			// True means a GPS point was within range, even if the point stayed with an earlier
			// name.
			return true;
		}

		@Override
		public Iterator<LatLongCoordinateInTimePlusDiff> iterator() {
			// HashMap order, so items come back in no particular time order.
			return this.usedGPSCoordinates.values().iterator();
		}
		
	}

}

package solvedex.filemanager.surveys;

import solvedex.fieldteam.surveys.EventFileCodec;
import solvedex.fieldteam.surveys.FTAttachableThingEnum;
import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.FieldTeamEventActivityEnum;
import solvedex.fieldteam.surveys.FieldTeamJourney;
import solvedex.fieldteam.surveys.FieldTeamLocation;
import solvedex.fieldteam.surveys.RoadTextureType;
import solvedex.fieldteam.surveys.SurveyManagerDataStore;
import solvedex.fieldteam.surveys.SurveyManagerDataStoreFileIndexing;
import solvedex.fieldteam.surveys.TubeSurveyFailureType;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.scripts.registerec0.RegisteredFileInfo;
import solvedex.filemanager.scripts.registerec0.WKMetrocountFileTypes;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

/**
 * The field team's journeys kept as files: one folder per vehicle, one folder per day and one
 * event file per event. The current vehicle and location are kept in small text files so they
 * last between runs.
 */
public class SurveyManagerDataStore_File extends SurveyManagerDataStoreFileIndexing implements SurveyManagerDataStore {
	private String currentVehicleID;
	public final FieldTeamLocation currentLocation = new FieldTeamLocation();

	/**
	 * @param context not needed by the file store
	 * @param tempDir not needed by the file store
	 */
	public SurveyManagerDataStore_File(GCFileManagerPluginContext context, File vehiclesDir, File tempDir) throws Exception {
		super(vehiclesDir);
		File v = getCurrentVehicleFile();
		if (v.exists()) {
			String id = Files.readString(v.toPath(), StandardCharsets.UTF_8).trim();
			currentVehicleID = id.isEmpty() ? null : id;
		}
		File l = getCurrentLocationFile();
		if (l.exists()) {
			// type, direction and ID, one per line
			List<String> lines = Files.readAllLines(l.toPath(), StandardCharsets.UTF_8);
			if (lines.size() >= 3) {
				currentLocation.locationType = FTAttachableThingEnum.valueOf(lines.get(0));
				currentLocation.direction = FieldTeamEventActivityEnum.valueOf(lines.get(1));
				currentLocation.ID = lines.get(2).isEmpty() ? null : lines.get(2);
			}
		}
	}

	private void storeCurrentLocation() throws Exception {
		Files.write(getCurrentLocationFile().toPath(),
				List.of(currentLocation.locationType.name(), currentLocation.direction.name(), currentLocation.ID != null ? currentLocation.ID : ""), StandardCharsets.UTF_8);
	}

	/** the start of today, in milliseconds */
	public long today() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Override
	public boolean hasCurrentVehicle() {
		return currentVehicleID != null;
	}

	/** the index of the current vehicle, or null when none is selected */
	@Override
	public VehicleIndex getVehicleData() {
		return currentVehicleID != null ? getVehicleData(currentVehicleID) : null;
	}

	/** Adds the vehicle and makes it the current one. */
	public void createVehicle(String vehicleID) {
		getVehicleData(vehicleID).create();
		try {
			setCurrentVehicle(vehicleID, 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setCurrentVehicle(String vehicleID, double distanceKM) throws Exception {
		currentVehicleID = vehicleID.toUpperCase();
		getVehicleData().create();
		Files.writeString(getCurrentVehicleFile().toPath(), currentVehicleID, StandardCharsets.UTF_8);
		FieldTeamEvent e = newEvent(FieldTeamEventActivityEnum.startvehicle, currentVehicleID);
		e.details = Double.toString(distanceKM);
		store(e);
	}

	@Override
	public List<Long> getDates(String vehicleID) {
		List<Long> result = getVehicleData(vehicleID).getDates();
		Collections.sort(result);
		return result;
	}

	/** the travel dates of the vehicle as yyyy-MM-dd, oldest first; none for no vehicle */
	public List<String> getDatesAsStr(String vehicleID) {
		List<String> result = new ArrayList<>();
		if (vehicleID == null || vehicleID.isBlank()) return result;
		for (long d : getDates(vehicleID)) result.add(EventFileCodec.newSimpleDateFormat("yyyy-MM-dd").format(d));
		return result;
	}

	@Override
	public FieldTeamJourney getJourney(String vehicleID, String dateStr, long startTimeMillis) throws Exception {
		FieldTeamJourney result = new FieldTeamJourney(getUserID());
		List<FieldTeamEvent> events = new ArrayList<>();
		for (FieldTeamEvent e : EventFileCodec.decode(getVehicleData(vehicleID).getAtDate(dateStr).getEventFiles())) {
			if (e.time >= startTimeMillis) events.add(e);
		}
		result.addEvents(events);
		return result;
	}

	/**
	 * The latest visit today to the current location, or the location with no settings when it
	 * has none.
	 */
	@Override
	public FieldTeamJourney.FTJourneyLocation getCurrentLocationAttributes() {
		if (hasCurrentVehicle() && currentLocation.ID != null) {
			try {
				FieldTeamJourney j = new FieldTeamJourney(getUserID());
				j.addEvents(EventFileCodec.decode(getVehicleData().getToday().getEventFiles()));
				for (int i = j.visits.size() - 1; i >= 0; i--) {
					if (currentLocation.ID.equals(j.visits.get(i).getStationID())) return j.visits.get(i);
				}
			} catch (Exception e) {
				// no readable events: the plain location is returned
			}
		}
		return new FieldTeamJourney.FTJourneyLocation() {
			@Override public String getStationID() { return currentLocation.ID; }
			@Override public int getSpeedKph() { return 0; }
			@Override public int getCounters() { return 1; }
			@Override public RoadTextureType getRoadTextureType() { return null; }
			@Override public TubeSurveyFailureType getFailureType() { return null; }
		};
	}

	private FieldTeamEvent newEvent(FieldTeamEventActivityEnum activity, String targetID) {
		FieldTeamEvent e = new FieldTeamEvent(activity.getActivityID(), null);
		e.time = System.currentTimeMillis();
		e.target.ID = targetID;
		e.location = currentLocation.ID;
		return e;
	}

	private void store(FieldTeamEvent e) throws Exception {
		if (!hasCurrentVehicle()) throw new Exception("No vehicle is selected");
		File f = getVehicleData().getAtTime(e.time).getEventFile(e.time);
		f.getParentFile().mkdirs();
		EventFileCodec.encode(e, f);
	}

	/**
	 * @param isArriving arrive at the station, or leave it
	 */
	@Override
	public void visitStation(boolean isArriving, String stationID) throws Exception {
		if (stationID == null || stationID.isBlank()) throw new Exception("No station is given");
		FieldTeamEventActivityEnum verb = isArriving ? FieldTeamEventActivityEnum.track_arrive : FieldTeamEventActivityEnum.track_depart;
		currentLocation.locationType = FTAttachableThingEnum.countstation;
		currentLocation.direction = verb;
		currentLocation.ID = stationID;
		store(newEvent(verb, stationID));
		storeCurrentLocation();
	}

	/**
	 * @param intoVehicle the counter goes into the vehicle, or out of it
	 * @param serial the counter's serial number
	 */
	@Override
	public void scan(boolean intoVehicle, String serial) throws Exception {
		if (serial == null || serial.isBlank()) throw new Exception("No serial number was scanned");
		store(newEvent(intoVehicle ? FieldTeamEventActivityEnum.scan_in : FieldTeamEventActivityEnum.scan_out, serial.trim()));
	}

	/**
	 * Copies the files into the vehicle's day and records them at the current location: images
	 * as photos, anything else as raw data to send.
	 */
	public void addFiles(List<File> files) {
		for (File f : files) {
			try {
				String name = f.getName().toLowerCase();
				boolean photo = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
				FieldTeamEvent e = newEvent(photo ? FieldTeamEventActivityEnum.photo_profile : FieldTeamEventActivityEnum.rawdata, currentLocation.ID);
				File dayDir = getVehicleData().getAtTime(e.time).getEventFile(e.time).getParentFile();
				File copy = new File(new File(dayDir, "files"), f.getName());
				copy.getParentFile().mkdirs();
				Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
				e.setFileToSend(copy, 0);
				store(e);
				// events of the same millisecond would share a file
				Thread.sleep(1);
			} catch (Exception ex) {
				throw new RuntimeException("Cannot add " + f.getName(), ex);
			}
		}
	}

	private void setLocationValue(FieldTeamEventActivityEnum activity, String value) throws Exception {
		if (currentLocation.ID == null) throw new Exception("There is no current location");
		FieldTeamEvent e = newEvent(activity, currentLocation.ID);
		e.details = value;
		store(e);
	}

	public void setNumberOfCounters(int value) throws Exception {
		setLocationValue(FieldTeamEventActivityEnum.setnumcounters, Integer.toString(value));
	}

	public void setSpeed(int kph) throws Exception {
		setLocationValue(FieldTeamEventActivityEnum.setspeed, Integer.toString(kph));
	}

	public void setSurfaceType(RoadTextureType value) throws Exception {
		setLocationValue(FieldTeamEventActivityEnum.setsurfacetype, value.name());
	}

	public void setFailureType(TubeSurveyFailureType value) throws Exception {
		setLocationValue(FieldTeamEventActivityEnum.setfailuretype, value.name());
	}

	/** Marks the event as sent, in its event file. */
	public void setEventWasTransferred(FieldTeamEvent e) throws Exception {
		e.transmittedTime = System.currentTimeMillis();
		if (e.sourceDataFile != null) EventFileCodec.encode(e, e.sourceDataFile);
	}

	/** Folders and MetroCount files (.ec0 to .ec4) */
	public static class ECxFilter implements FileFilter {
		@Override
		public boolean accept(File f) {
			return f.isDirectory() || WKMetrocountFileTypes.metro_eco.test(f.getName());
		}
	}

	public static BiFunction<File, File, RegisteredFileInfo> createECxConverter() {
		return new ConvertEC0File();
	}
}

package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** A traffic data file in memory: the header plus its vehicle, tally and monitoring event records. */
public class RawTrafficData {
	public RawTrafficDataHeader header;
	private final List<VehicleRec> vehicles = new ArrayList<>();
	private final List<VehicleTallyRec> tallies = new ArrayList<>();
	private final List<MonitoringEventRec> monitoringEvents = new ArrayList<>();

	public RawTrafficData() {
		this(new RawTrafficDataHeader());
	}

	public RawTrafficData(RawTrafficDataHeader header) {
		this.header = header;
	}

	// ------------------------------------------------------------- observations (vehicles)

	public List<VehicleRec> observations() {
		return vehicles;
	}

	/** Passes each vehicle that the filter accepts (all when the filter is null) to the receiver; returns how many. */
	public int observations(Predicate<? super VehicleRec> filter, Consumer<? super VehicleRec> receiver) {
		int n = 0;
		for (VehicleRec v : vehicles) {
			if (filter == null || filter.test(v)) {
				receiver.accept(v);
				n++;
			}
		}
		return n;
	}

	public int numberOfObservations() {
		return vehicles.size();
	}

	public void addObservation(VehicleRec v) {
		vehicles.add(v);
	}

	public void addObservations(Collection<? extends VehicleRec> v) {
		vehicles.addAll(v);
	}

	public void clearObservations() {
		vehicles.clear();
	}

	public void sortObservations() {
		TimedObjectComparator.sort(vehicles, true);
	}

	/** The first and last vehicle in the list (so sorted data gives the earliest and latest); nulls when empty. */
	public ObservationRec[] getFirstAndLastObservation() {
		if (vehicles.isEmpty()) return new ObservationRec[2];
		return new ObservationRec[] { vehicles.get(0), vehicles.get(vehicles.size() - 1) };
	}

	/** The number of vehicles of each channel, in the order of the header's channels. */
	public int[] numberOfObservationsByChannel() {
		List<ChannelData> channels = header.S.getAllChannels();
		int[] result = new int[channels.size()];
		for (VehicleRec v : vehicles) {
			for (int i = 0; i < result.length; i++) {
				if (channels.get(i).getChannelID() == v.channelID) result[i]++;
			}
		}
		return result;
	}

	/** Sets the station start and end from the first and last vehicle. */
	public void setStationStartStopFromObservations() {
		ObservationRec[] fl = getFirstAndLastObservation();
		if (fl[0] != null) header.S.SR.set(fl[0].getTime(), fl[1].getTime());
	}

	// ------------------------------------------------------------- tallies

	public List<VehicleTallyRec> tallies() {
		return tallies;
	}

	public List<VehicleTallyRec> tallies(int channelID) {
		List<VehicleTallyRec> result = new ArrayList<>();
		for (VehicleTallyRec t : tallies) {
			if (t.channelID == channelID) result.add(t);
		}
		return result;
	}

	public int numberOfTallies() {
		return tallies.size();
	}

	public void addTally(VehicleTallyRec t) {
		tallies.add(t);
	}

	public void addTallies(Collection<? extends VehicleTallyRec> t) {
		tallies.addAll(t);
	}

	public void clearTallies() {
		tallies.clear();
	}

	public void sortTallies() {
		TimedObjectComparator.sort(tallies, true);
	}

	public VehicleTallyRec getFirstTally() {
		return tallies.isEmpty() ? null : tallies.get(0);
	}

	public VehicleTallyRec getLastTally() {
		return tallies.isEmpty() ? null : tallies.get(tallies.size() - 1);
	}

	/**
	 * Sets the station start and end from the first and last tally.
	 * @param toActualEnd true to end at the end of the last tally's period, false at its start
	 */
	public void setStationStartStopFromTallies(boolean toActualEnd) {
		if (tallies.isEmpty()) return;
		VehicleTallyRec last = getLastTally();
		header.S.SR.set(getFirstTally().getTime(), toActualEnd ? last.getTimeActualEnd() : last.getTime());
	}

	/** The total of tallied motorized vehicles of each channel that has tallies. */
	public Map<Integer, Integer> getTalliedMotorizedVehsByChannel() {
		Map<Integer, Integer> result = new LinkedHashMap<>();
		for (VehicleTallyRec t : tallies) {
			result.merge(t.channelID, (int) t.trafficmonitoring.totalMotorized, Integer::sum);
		}
		return result;
	}

	/** The tallies grouped by their period start time, in time order. */
	public List<TalliesInPeriod> toTalliesByPeriod() {
		TreeMap<Long, TalliesInPeriod> result = new TreeMap<>();
		for (VehicleTallyRec t : tallies) {
			result.computeIfAbsent(t.getTime(), k -> new TalliesInPeriod()).add(t);
		}
		return new ArrayList<>(result.values());
	}

	/** An index of the vehicles by periods of the given duration. */
	public VehicleRecFileIndex toVehicleRecIndex(TallyDurationEnum duration) {
		return new VehicleRecFileIndex(vehicles, duration);
	}

	// ------------------------------------------------------------- monitoring events

	public List<MonitoringEventRec> monitoringevents() {
		return monitoringEvents;
	}

	public int numberOfMonitoringEvents() {
		return monitoringEvents.size();
	}

	public void addMonitoringEvent(MonitoringEventRec m) {
		monitoringEvents.add(m);
	}

	public void clearMonitoringEvents() {
		monitoringEvents.clear();
	}

	public void sortMonitoringEvents() {
		TimedObjectComparator.sort(monitoringEvents, true);
	}
}

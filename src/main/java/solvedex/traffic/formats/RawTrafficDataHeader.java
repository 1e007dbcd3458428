package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The header records of a traffic data file: file (F), station (S), tally (T), vehicle fields (VV),
 * axle fields (VA), axle group fields (VG) and the producer key (GK). Each record type reads and
 * writes its text through {@link EnumHeaderRecords}.
 */
public class RawTrafficDataHeader {
	public RawTrafficDataHeaderFileDef F = new RawTrafficDataHeaderFileDef();
	public RawTrafficDataStation S = new RawTrafficDataStation();
	public TallyRecordsDef T = new TallyRecordsDef();
	public VehicleFieldsDef VV = new VehicleFieldsDef();
	public FieldsDef<AxleFieldsEnum> VA = new FieldsDef<>(AxleFieldsEnum.class);
	public FieldsDef<AxleGroupFieldsEnum> VG = new FieldsDef<>(AxleGroupFieldsEnum.class);
	public final GeneralKey GK = new GeneralKey();

	/** A list of the fields recorded for each vehicle, axle or axle group, in the order they are written. */
	public static class FieldsDef<E extends Enum<E>> implements Iterable<E> {
		private final Class<E> type;
		private final List<E> fields = new ArrayList<>();

		public FieldsDef(Class<E> type) {
			this.type = type;
		}

		/** Adds the field unless it is already recorded. */
		public void addField(E field) {
			if (!fields.contains(field)) fields.add(field);
		}

		public boolean removeField(E field) {
			return fields.remove(field);
		}

		public boolean contains(E field) {
			return fields.contains(field);
		}

		public boolean isRecording() {
			return !fields.isEmpty();
		}

		public void clear() {
			fields.clear();
		}

		public int size() {
			return fields.size();
		}

		public E get(int index) {
			return fields.get(index);
		}

		@Override
		public Iterator<E> iterator() {
			return fields.iterator();
		}

		/** The field names separated by commas; null when nothing is recorded. */
		@Override
		public String toString() {
			if (fields.isEmpty()) return null;
			StringBuilder b = new StringBuilder();
			for (E f : fields) {
				if (b.length() > 0) b.append(',');
				b.append(f.name());
			}
			return b.toString();
		}

		/** Reads the field names separated by commas. */
		public void read(String text) {
			fields.clear();
			for (String s : RawFmtUtils.split(text, ',')) {
				if (!s.trim().isEmpty()) addField(Enum.valueOf(type, s.trim()));
			}
		}
	}

	/** The VV record: the fields of each vehicle record. */
	public static class VehicleFieldsDef extends FieldsDef<VehicleFieldsEnum> {
		public VehicleFieldsDef() {
			super(VehicleFieldsEnum.class);
		}

		public void addField(ObservationField field) {
			addField((VehicleFieldsEnum) field);
		}

		public boolean contains(ObservationField field) {
			return contains((VehicleFieldsEnum) field);
		}

		/** A new vehicle of this file on the channel at the time. */
		public VehicleRec create(int channelID, long time) {
			return VehicleRec.createNoTZ(channelID, time);
		}
	}

	/** The GK record: the key of the program or source that produced the file. */
	public static class GeneralKey {
		private String key;

		public void set(String key) {
			this.key = key;
		}

		public boolean match(String key) {
			return this.key != null && this.key.equals(key);
		}

		/** The key, or null when there is none. */
		@Override
		public String toString() {
			return key;
		}
	}

	public RawTrafficDataHeader() {
	}

	public List<ChannelData> getAllChannels() {
		return S.getAllChannels();
	}

	public ChannelData getChannel(int channelID) {
		return S.getChannel(channelID);
	}

	public int getNumberOfChannels() {
		return S.getNumberOfChannels();
	}

	/** The position of each channel ID in the list of channels. */
	public Map<Integer, Integer> getChannelIndex() {
		Map<Integer, Integer> result = new LinkedHashMap<>();
		for (ChannelData cd : getAllChannels()) result.put(cd.getChannelID(), result.size());
		return result;
	}

	/** A monitoring event of this file at the time, on no particular channel. */
	public MonitoringEventRec newMonitoringEventRec(long time) {
		return new MonitoringEventRec(time);
	}

	/** Replaces all records with copies of those of the source. */
	public void copyFrom(RawTrafficDataHeader src) {
		F = new RawTrafficDataHeaderFileDef();
		S = new RawTrafficDataStation();
		T = new TallyRecordsDef();
		VV = new VehicleFieldsDef();
		VA = new FieldsDef<>(AxleFieldsEnum.class);
		VG = new FieldsDef<>(AxleGroupFieldsEnum.class);
		GK.set(null);
		for (EnumHeaderRecords rec : EnumHeaderRecords.values()) {
			for (String v : rec.getValues(src)) rec.setValues(this, v);
		}
	}

	public RawTrafficDataHeader copy() {
		RawTrafficDataHeader result = new RawTrafficDataHeader();
		result.copyFrom(this);
		return result;
	}

	/** Adds the records of the other header that this one does not have. */
	public void mergeFrom(RawTrafficDataHeader other) {
		for (EnumHeaderRecords rec : EnumHeaderRecords.values()) {
			if (rec.getValues(this).length == 0) {
				for (String v : rec.getValues(other)) rec.setValues(this, v);
			}
		}
	}
}

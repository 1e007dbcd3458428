package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * The header record types of a traffic data file, in the order they are written. A header line is
 * the two-letter type, a space and the record's text ({@code SR 2024/01/31,00:00:00.000,...}); each
 * type reads ({@link #setValues}) and writes ({@link #getValues}) the text of its records. Types that
 * may have several records (FX, SL, SE, SC) add one record for each line read.
 */
public enum EnumHeaderRecords {
	FV {
		@Override void set(RawTrafficDataHeader h, String v) { h.F.FV.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { r.add(h.F.FV.write()); }
	},
	FD {
		@Override void set(RawTrafficDataHeader h, String v) {
			String[] p = RawFmtUtils.split(v, ',');
			h.F.FD = StationStartStop.parse(p[0], p.length > 1 ? p[1] : "00:00:00.000");
		}
		@Override void get(RawTrafficDataHeader h, List<String> r) {
			if (h.F.FD != 0) r.add(RawFmtUtils.simpleDateFormat(StationStartStop.FORMAT).format(h.F.FD));
		}
	},
	FU {
		@Override void set(RawTrafficDataHeader h, String v) { h.F.FU.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { r.add(h.F.FU.toString()); }
	},
	FE {
		@Override void set(RawTrafficDataHeader h, String v) { h.F.FE = v; }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.F.FE); }
	},
	/** One record per change: time (ms), action, user, parameter. */
	FX(true) {
		@Override void set(RawTrafficDataHeader h, String v) {
			String[] p = v.split(",", 4);
			h.F.FX.addChange(Long.parseLong(p[0].trim()), part(p, 1), part(p, 2), part(p, 3));
		}
		@Override void get(RawTrafficDataHeader h, List<String> r) {
			for (FileChangeRec fx : h.F.FX) r.add(fx.time + "," + text(fx.actionID) + "," + text(fx.user) + "," + text(fx.parameter));
		}
	},
	SI {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SI.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.S.SI.isSet()) r.add(h.S.SI.write()); }
	},
	SN {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SN.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.S.SN.hasValues()) r.add(h.S.SN.toString()); }
	},
	ST {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.ST = v; }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.S.ST); }
	},
	SA {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SA = v; }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.S.SA); }
	},
	SU {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SU = v; }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.S.SU); }
	},
	SS {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SS = v; }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.S.SS); }
	},
	SG {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SG.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.S.SG.isSet()) r.add(h.S.SG.write()); }
	},
	SR {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SR.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.S.SR.isSet()) r.add(h.S.SR.write()); }
	},
	SZ {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SZ.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.S.SZ.isSet()) r.add(h.S.SZ.toString()); }
	},
	SC(true) {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.addChannel(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { for (ChannelData cd : h.S.getAllChannels()) r.add(cd.write()); }
	},
	SL(true) {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SL.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { for (String s : h.S.SL.write()) r.add(s); }
	},
	SE(true) {
		@Override void set(RawTrafficDataHeader h, String v) { h.S.SE.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { for (String s : h.S.SE.write()) r.add(s); }
	},
	TD {
		@Override void set(RawTrafficDataHeader h, String v) { h.T.TD = TallyDurationEnum.fromString(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.T.TD != TallyDurationEnum.off) r.add(h.T.TD.name()); }
	},
	/** The order of the parts of each tally record, e.g. {@code TO TF,TC}. */
	TO {
		@Override void set(RawTrafficDataHeader h, String v) {
			String[] p = RawFmtUtils.split(v, ',');
			TallyPartOrder[] order = new TallyPartOrder[p.length];
			for (int i = 0; i < p.length; i++) order[i] = TallyPartOrderEnum.valueOf(p[i].trim());
			h.T.TO.set(order);
		}
		@Override void get(RawTrafficDataHeader h, List<String> r) {
			if (!h.T.isRecording()) return;
			StringBuilder b = new StringBuilder();
			for (TallyPartOrder p : h.T.TO.get()) b.append(b.length() > 0 ? "," : "").append(p.getId());
			r.add(b.toString());
		}
	},
	TC {
		@Override void set(RawTrafficDataHeader h, String v) { h.T.TC.fromLine(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.T.TC.isRecording()) r.add(join(h.T.TC.write())); }
	},
	TS {
		@Override void set(RawTrafficDataHeader h, String v) { h.T.TS.fromLine(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.T.TS.isRecording()) r.add(join(h.T.TS.write())); }
	},
	TL {
		@Override void set(RawTrafficDataHeader h, String v) { h.T.TL.fromLine(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { if (h.T.TL.isRecording()) r.add(join(h.T.TL.write())); }
	},
	/** The fields of each tally record, by their IDs. */
	TF {
		@Override void set(RawTrafficDataHeader h, String v) {
			h.T.TF.clear();
			for (String id : RawFmtUtils.split(v, ',')) {
				if (!id.trim().isEmpty()) h.T.TF.addField(id.trim());
			}
		}
		@Override void get(RawTrafficDataHeader h, List<String> r) {
			if (!h.T.TF.isRecording()) return;
			StringBuilder b = new StringBuilder();
			for (TallyCountField f : h.T.TF) b.append(b.length() > 0 ? "," : "").append(f.getId());
			r.add(b.toString());
		}
	},
	VV {
		@Override void set(RawTrafficDataHeader h, String v) { h.VV.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.VV.toString()); }
	},
	VA {
		@Override void set(RawTrafficDataHeader h, String v) { h.VA.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.VA.toString()); }
	},
	VG {
		@Override void set(RawTrafficDataHeader h, String v) { h.VG.read(v); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.VG.toString()); }
	},
	GK {
		@Override void set(RawTrafficDataHeader h, String v) { h.GK.set(v.trim()); }
		@Override void get(RawTrafficDataHeader h, List<String> r) { add(r, h.GK.toString()); }
	};

	private final boolean multiple;

	EnumHeaderRecords() {
		this(false);
	}

	EnumHeaderRecords(boolean multiple) {
		this.multiple = multiple;
	}

	/** True for the types a header may have several records of. */
	public boolean mayHaveMultiple() {
		return multiple;
	}

	abstract void set(RawTrafficDataHeader h, String value);

	abstract void get(RawTrafficDataHeader h, List<String> result);

	/**
	 * Reads the text of one record of this type (the line after "XX ") into the header: it replaces a
	 * single record, and adds to the records of a type that may have several.
	 */
	public void setValues(RawTrafficDataHeader header, String value) {
		set(header, value);
	}

	/** The text of each record of this type in the header; none when the header does not have it. */
	public String[] getValues(RawTrafficDataHeader header) {
		List<String> result = new ArrayList<>();
		get(header, result);
		return result.toArray(new String[0]);
	}

	private static void add(List<String> r, String value) {
		if (value != null) r.add(value);
	}

	private static String part(String[] p, int i) {
		return i < p.length && !p[i].isEmpty() ? p[i] : null;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static String join(String[] values) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < values.length; i++) b.append(i > 0 ? "," : "").append(text(values[i]));
		return b.toString();
	}
}

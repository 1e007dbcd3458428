/*
 * Maps each column of an export row to a value read either from the channel or from one vehicle
 * record. Each constant overrides one of four hooks: getNumber or get, for ChannelData or for
 * VehicleRec. The base hooks return null. apply uses the ChannelData hooks when isStationRec is
 * set and the VehicleRec hooks otherwise, trying the number first and then the string, and turns
 * the result into cell text. Vehicle cells become -1 when both hooks return null or when a lookup
 * throws, so a vehicle with few axles gets -1 in the unused axle columns.
 */
package solvedex.gcfreader.extensions.nsw;

import solvedex.domod.DecimalNumberRounding;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecText;
import solvedex.traffic.formats.operators.aus.ARClassIdLabel;

import java.util.Calendar;
import java.util.function.BiFunction;

/**
 * Each constant is a BiFunction that takes the channel and the vehicle and returns the cell text,
 * or null for an empty station cell.
 */
public enum TfSNSWExportWIMField implements BiFunction<ChannelData, VehicleRec, String> {
    /**
     * Station constants pass true, so apply reads them from ChannelData and ignores the vehicle.
     * This one supplies a string, so it is written in quotes.
     */
    station_id(true) {
	public String get(ChannelData cd) {
	    return cd.getHeader().SI.getValue();
	}
    },
    station_latitude(true) {
	@Override
	public Number getNumber(ChannelData cd) {
	    return cd.getHeader().SG.getCoordinate().getLatitude();
	}
    },
    station_longitude(true) {
	@Override
	public Number getNumber(ChannelData cd) {
	    return cd.getHeader().SG.getCoordinate().getLongitude();
	}
    },
    channel_id(true) { // within the station
	@Override
	public Number getNumber(ChannelData cd) {
	    return cd.getChannelID();
	}
    },
    channel_local_description(true) { // within the station
    	@Override
	public String get(ChannelData cd) {
    	    // Delegates to getString and passes a null result through unchanged, and apply then
    	    // returns null for the cell.
    	    String result = getString(cd);
    	    if( result == null ) return result;
    	    return result;
    	}
	// The channel's own label set is checked first. Only when that set is missing or has no
	// description does the lookup fall back to the header's station label, which may itself be
	// null.
	public String getString(ChannelData cd) {
	    StationLabels.LabelSetForElement l = cd.getLabels();
	    String result;
	    if( l != null ) {
	    	result = l.get(StationLabelElementField.description);
	    	if( result != null ) return result;
	    }
	    result = cd.getHeader().SL.getStationLabel(StationLabelElementField.description);
	    return result;
	} 
    },
    direction(true) {
	@Override
	public String get(ChannelData cd) {
	    return cd.to1.getDir().getDescription();
	}
    },
    event_date {
	@Override
	public String get(VehicleRec veh) {
	    return RawFmtUtils.ISO8601_DATEONLY_format(veh.getTime());
	}
    },
    event_time {
	@Override
	public String get(VehicleRec veh) {
	    return RawFmtUtils.ISO8601_TIMEONLY_format(veh.getTime());
	}
    },
    event_hour {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // The hour comes from a Gregorian calendar built from the record time, so it lies in 0 to
	    // 23; for example, 14:35 gives 14, written unquoted.
	    return RawFmtUtils.newGregorianCalendar(veh.getTime()).get(Calendar.HOUR_OF_DAY);
	}
    },
    vehicle_id {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.id;
	}
    },
    austroads_level_3_vehicle_classification_code {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.getTCValue();
	}
    },
    austroads_level_3_vehicle_classification_description {
	// One label helper per constant is created once and reused for every vehicle.
	private ARLevel3Label getLabel = new ARLevel3Label();
	@Override
	public String get(VehicleRec veh) {
	    return getLabel.apply(veh.getTCValue());
	}
    },
    austroads_level_4_vehicle_classification_code {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // Reads slot 1 of the classification array. The level 4 description below reads the same
	    // slot, so the two columns always agree.
	    return veh.otherClassifications.vclassType[1];
	}
    },
    austroads_level_4_vehicle_classification_description {
	private ARClassIdLabel getLabel = new ARClassIdLabel();
	@Override
	public String get(VehicleRec veh) {
	    return getLabel.apply(veh.otherClassifications.vclassType[1]);
	}
    },
    speed {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // Rounds half up and narrows to int, so 87.5 is written as 88.
	    return (int)Math.round(veh.speedKph);
	}
    },
    length {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // Delegates to the shared vehicle field and widens the value to double, so 12 prints as
	    // 12.0. A null from the delegate throws here, and apply writes -1. The wheelbase and three
	    // mass columns below work the same way.
	    return VehicleFieldsEnum.length.getNumber(veh).doubleValue();
	}
    },
    wheelbase {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return VehicleFieldsEnum.wbase.getNumber(veh).doubleValue();
	}
    },
    gross_vehicle_mass {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return VehicleFieldsEnum.mass.getNumber(veh).doubleValue();
	}
    },
    gross_combination_mass {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return VehicleFieldsEnum.masslegal.getNumber(veh).doubleValue();
	}
    },
    unladen_vehicle_weight {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return VehicleFieldsEnum.masstare.getNumber(veh).doubleValue();
	}
    },
    axles_count {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.naxles();
	}
    },
    axle_groups {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.ngroups();
	}
    },
    equivalent_standard_axle {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return DecimalNumberRounding.truncate(veh.esal, 1e4);
	}
    },
    vehicle_axle_group_pattern {
	public String get(VehicleRec veh) {
	    if( veh.axleGroups == null ) return null; // < for non-axle recs
	    return VehicleRecText.instance.formatGroupString(veh.axleGroups);
	}
    },
    distance_from_axle1 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // Returns null, and this constant does not override get(VehicleRec), so apply writes -1 in
	    // this column for every vehicle.
	    return null;
	}
    },
    distance_from_axle2 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // Index n-1 gives the spacing stored on axle n. When the vehicle has fewer axles, the get
	    // throws and apply writes -1; for example, a 5-axle vehicle gets -1 from
	    // distance_from_axle6 on.
	    return veh.axles.get(1).aspaceMeters;
	}
    },
    distance_from_axle3 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(2).aspaceMeters;
	}
    },
    distance_from_axle4 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(3).aspaceMeters;
	}
    },
    distance_from_axle5 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(4).aspaceMeters;
	}
    },
    distance_from_axle6 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(5).aspaceMeters;
	}
    },
    distance_from_axle7 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(6).aspaceMeters;
	}
    },
    distance_from_axle8 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(7).aspaceMeters;
	}
    },
    distance_from_axle9 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(8).aspaceMeters;
	}
    },
    distance_from_axle10 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(9).aspaceMeters;
	}
    },
    distance_from_axle11 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(10).aspaceMeters;
	}
    },
    distance_from_axle12 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(11).aspaceMeters;
	}
    },
    distance_from_axle13 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(12).aspaceMeters;
	}
    },
    distance_from_axle14 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(13).aspaceMeters;
	}
    },
    distance_from_axle15 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(14).aspaceMeters;
	}
    },
    distance_from_axle16 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axles.get(15).aspaceMeters;
	}
    },
    actual_weight_front_axle {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // Axle mass is rounded to whole kilograms through round, so 3456.5 becomes 3457. The
	    // indices are zero-based, like the distance columns.
	    return round(veh.axles.get(0).amassKg);
	}
    },
    actual_weight_axle2 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(1).amassKg);
	}
    },
    actual_weight_axle3 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(2).amassKg);
	}
    },
    actual_weight_axle4 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(3).amassKg);
	}
    },
    actual_weight_axle5 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(4).amassKg);
	}
    },
    actual_weight_axle6 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(5).amassKg);
	}
    },
    actual_weight_axle7 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(6).amassKg);
	}
    },
    actual_weight_axle8 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(7).amassKg);
	}
    },
    actual_weight_axle9 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(8).amassKg);
	}
    },
    actual_weight_axle10 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(9).amassKg);
	}
    },
    actual_weight_axle11 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(10).amassKg);
	}
    },
    actual_weight_axle12 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(11).amassKg);
	}
    },
    actual_weight_axle13 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(12).amassKg);
	}
    },
    actual_weight_axle14 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(13).amassKg);
	}
    },
    actual_weight_axle15 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(14).amassKg);
	}
    },
    actual_weight_axle16 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axles.get(15).amassKg);
	}
    },
    axle_count_front_group {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // Group columns index axleGroups from 0 for the front group. A vehicle with three groups
	    // gets -1 from group4 on, and a null group list also ends in -1 through the catch in
	    // apply.
	    return veh.axleGroups.get(0).naxles;
	}
    },
    axle_count_group2 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axleGroups.get(1).naxles;
	}
    },
    axle_count_group3 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axleGroups.get(2).naxles;
	}
    },
    axle_count_group4 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axleGroups.get(3).naxles;
	}
    },
    axle_count_group5 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axleGroups.get(4).naxles;
	}
    },
    axle_count_group6 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axleGroups.get(5).naxles;
	}
    },
    axle_count_group7 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return veh.axleGroups.get(6).naxles;
	}
    },
    actual_mass_front_axle {
	@Override
	public Number getNumber(VehicleRec veh) {
	    // Group mass goes through the same round helper as the axle masses.
	    return round(veh.axleGroups.get(0).massKg());
	}
    },
    actual_mass_axle_group2 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axleGroups.get(1).massKg());
	}
    },
    actual_mass_axle_group3 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axleGroups.get(2).massKg());
	}
    },
    actual_mass_axle_group4 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axleGroups.get(3).massKg());
	}
    },
    actual_mass_axle_group5 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axleGroups.get(4).massKg());
	}
    },
    actual_mass_axle_group6 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axleGroups.get(5).massKg());
	}
    },
    actual_mass_axle_group7 {
	@Override
	public Number getNumber(VehicleRec veh) {
	    return round(veh.axleGroups.get(6).massKg());
	}
    },
    gtypeid0 {
	@Override
	public Number getNumber(VehicleRec veh) {
		// Numbered from 0, unlike the other group columns, so gtypeid0 describes the same group as
		// axle_count_front_group.
		return veh.axleGroups.get(0).groupTypeID();
	}
    },
    gtypeid1 {
	@Override
	public Number getNumber(VehicleRec veh) {
		return veh.axleGroups.get(1).groupTypeID();
	}
    },
    gtypeid2 {
	@Override
	public Number getNumber(VehicleRec veh) {
		return veh.axleGroups.get(2).groupTypeID();
	}
    },
    gtypeid3 {
	@Override
	public Number getNumber(VehicleRec veh) {
		return veh.axleGroups.get(3).groupTypeID();
	}
    },
    gtypeid4 {
	@Override
	public Number getNumber(VehicleRec veh) {
		return veh.axleGroups.get(4).groupTypeID();
	}
    },
    gtypeid5 {
	@Override
	public Number getNumber(VehicleRec veh) {
		return veh.axleGroups.get(5).groupTypeID();
	}
    },
    gtypeid6 {
	@Override
	public Number getNumber(VehicleRec veh) {
		return veh.axleGroups.get(6).groupTypeID();
	}
    },

    plate {
	@Override
	public String get(VehicleRec veh) {
	    // Without a plate this returns null, and apply writes -1 instead of an empty quoted
	    // string.
	    return veh.hasLicensePlate() ? veh.getLicensePlate().value : null;
	}
		
    };

    /**
     * True only for the six channel constants declared first; it selects the ChannelData branch in
     * apply.
     */
    public boolean isStationRec;

    TfSNSWExportWIMField(boolean isStationRec) {
	this.isStationRec = isStationRec;
    }
    /**
     * Vehicle constants use this constructor, so the flag defaults to false.
     */
    TfSNSWExportWIMField() {
	this(false);
    }

    /** Exactly one of get(ChannelData) and getNumber(ChannelData) should return a non-null result */
    public Number getNumber(ChannelData cd) {
	// The base hooks return null, so each constant overrides only the hook that fits its value
	// type.
	return null;
    }
    public String get(ChannelData cd) {
	return null;
    }

    /** Exactly one of get(VehicleRec) and getNumber(VehicleRec) should return a non-null result */
    public Number getNumber(VehicleRec veh) {
	return null;
    }
    public String get(VehicleRec veh) {
	return null;
    }
    /**
     * Numbers are written unquoted through toString, so a Long prints as 1235 and a Double as
     * 12.0.
     */
    protected String fmt(Number n) {
	return n.toString();
    }
	/**
	 * Math.round on the double value rounds half up to a Long, so 1234.5 gives 1235 and -0.5 gives
	 * 0. A null argument throws, which apply turns into -1 for vehicle cells.
	 */
	protected Long round(Number n) {
		return Math.round(n.doubleValue());
	} 
	
    /** Formats the field from cd for station fields, otherwise from veh; vehicle fields yield "-1" when missing or failing. */
    @Override
    public String apply(ChannelData cd, VehicleRec veh) {
	// Station cells return null when neither hook yields a value. They are outside the try, so an
	// exception from a station hook reaches the caller.
	if( this.isStationRec ) {
	    Number n = getNumber(cd);
	    if( n != null ) return( fmt(n) );
	    String result = get(cd);
	    // The string is wrapped in double quotes as it stands, so North lane becomes "North lane".
	    if( result != null ) return( '"'+result+'"' );
	    return( null );
	} 
	else {
	    // The number hook is tried before the string hook, and any exception from either, such as
	    // a missing axle or group, becomes -1.
	    try {
		Number n = getNumber(veh);
		if( n != null ) return( fmt(n) );
		String result = get(veh);
		// The -1 fallback is unquoted, so it reads as a number in the output.
		if( result == null ) return( "-1");
		return( '"'+result+'"' );
	    } catch(Exception e) {
		return( "-1");
	    }
	}
    }
}

/*
 * Converts one row of tabulated turning-movement counts into vehicle or pedestrian tallies on a
 * RawTrafficDataHeader. `convert` parses the row into a TMDRecord and adds any road or crossing
 * channels the row needs to the header's station. The record's `setTallies` later turns each
 * non-null count into a tally record on the matching channel. The value in the vehicle-class
 * column (field 5) decides everything: 0 marks a pedestrian crossing row, and any other value,
 * including an unparsable one, marks a road row.
 */
package solvedex.gcconvert;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDataSet;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

public class TabularTMDConverter {
    /**
     * This order (n, e, s, w) also fixes the field layout the record parser reads, so reordering
     * it moves which columns map to which movement.
     */
    final ChannelDirEnum[] dirs = new ChannelDirEnum[]{ChannelDirEnum.n, ChannelDirEnum.e, ChannelDirEnum.s, ChannelDirEnum.w};

    public TMDRecord convert(String[] fields, RawTrafficDataHeader header) {
        TMDRecord result=new TMDRecord(fields, header.T.TD);
        //ensure channels exist
        ensureChannelsExist(header, result);
        return result;
    }

    /**
     * Must run before `setTallies`, because the crossing branch there only finds channels through
     * `getCrossing`. A movement with no channel is skipped silently.
     */
    private void ensureChannelsExist(RawTrafficDataHeader header, TMDRecord result) {
		if (result.isRoadOrCrossing()) {
			ChannelLaneData toLane = ChannelLaneData.fromCode(1); //todo support multiple lanes though dup fields
			for (ChannelDirEnum dirFrom : dirs) {
				for (ChannelDirEnum dirTo : dirs) {
					// The count arrays are indexed by direction code, not by position in `dirs`.
					Integer count = result.countsByDirection[dirFrom.getCode()][dirTo.getCode()];
					if (count != null) {
						ChannelData ch = header.S.getChannel(dirFrom, dirTo, toLane);
						if (ch == null) {
							// A new channel gets the current channel count plus one as its ID. It
							// is keyed by destination direction and lane, and its origin direction
							// is set afterwards.
							ch = header.S.addChannel(header.S.getNumberOfChannels() + 1, dirTo.getCode(), toLane.getCode());
							ch.from.setDir(dirFrom);
                            ch.to1.laneType=ChannelLaneUsageType.road;
						}
					}
				}
			}
		} else {
			for (ChannelDirEnum leg : dirs) {
				if (result.crossingsByLeg[leg.getCode()][0]!=null) {
					ChannelData chCW = getCrossing(leg, true, header.S);
					if (chCW == null) {
						// Clockwise crossings use lane 1 and anticlockwise crossings use lane 2,
						// matching what `getCrossing` looks for.
						chCW=header.S.addChannel(header.getNumberOfChannels()+1, leg.getCode(), 1);
						chCW.to1.laneType=ChannelLaneUsageType.crossing;
						chCW.from.laneType=ChannelLaneUsageType.crossing;
						chCW.from.lane=ChannelLaneData.combined;
					}
				}

				if (result.crossingsByLeg[leg.getCode()][1]!=null) {
					ChannelData chACW = getCrossing(leg, false, header.S);
					if (chACW == null) {
						chACW=header.S.addChannel(header.getNumberOfChannels()+1, leg.getCode(), 2);
						chACW.to1.laneType=ChannelLaneUsageType.crossing;
						chACW.from.laneType=ChannelLaneUsageType.crossing;
						chACW.from.lane=ChannelLaneData.combined;
					}
				}
			}
		}
    }

    /**
     * Returns the first channel whose destination is this leg, whose lane type is crossing, and
     * whose lane code is 1 when `cw_or_ccw` is true or 2 when it is false. Returns null if none
     * matches.
     */
    public ChannelData getCrossing(ChannelDirEnum leg, boolean cw_or_ccw, RawTrafficDataStation S) {
        for (ChannelData cd:S.getAllChannels()) {
            if (cd.to1.getDir()==leg) {
                if (cd.to1.laneType==ChannelLaneUsageType.crossing) {
                    if ((cw_or_ccw)&&(cd.to1.lane.getCode()==1)) {
                        return cd;
                    }
                    if ((!cw_or_ccw)&&(cd.to1.lane.getCode()==2)) {
                        return cd;
                    }
                }
            }
        }
        return null;
    }

    class TMDRecord {
    	final long timeAtHour; //starts at hour
    	public long getStartTime() {
    		// Adds the row's minutes as milliseconds. For example, 15 minutes adds 900000 ms to
    		// the hour start.
    		return timeAtHour+(numberOfMins*60*1000);
		}
    	final int numberOfMins;
		final int periodID;
		public final int hour;
		private int vclass;

		/**
		 * A null entry means the field was missing or not an integer, and that movement produces
		 * no channel or tally.
		 */
		public final Integer[][] countsByDirection=new Integer[9][9];
    	public final Integer[][] crossingsByLeg=new Integer[9][2]; //two crossings per leg: index 0 clockwise, index 1 anticlockwise

    	/**
    	 * Fields 0–3 are year, month, day and hour, field 4 is minutes, and field 5 is the vehicle
    	 * class. Road rows carry 16 counts from field 6, and crossing rows carry 8 counts from
    	 * field 22.
    	 */
    	TMDRecord(String[] fields, TallyDurationEnum TD) {
    		this.timeAtHour =TabularVehicleConverter.getTime(fields[0], fields[1], fields[2], fields[3],
					null, null, null);
			hour=Integer.parseInt(fields[3]);
			numberOfMins=Integer.parseInt(fields[4]);
			// The tally duration maps the minute offset to a sub-period number within the hour.
			this.periodID=TD.getHourlySubPeriod(numberOfMins);
			int fieldID;
			//vehicle class
			try {
				vclass=Integer.parseInt(fields[5]);
			} catch (Exception ex) {
				// A non-numeric class becomes -1, so the row is still read as a road row but adds
				// no per-class count.
				vclass=-1;
			}
			if (isRoadOrCrossing()) {
				fieldID=6;
				for (ChannelDirEnum dirFrom : dirs) {
					for (ChannelDirEnum dirTo : dirs) {
						// The field index runs through origin then destination in `dirs` order.
						// For example, origin e (position 1) and destination s (position 2) read
						// field 6 + 1×4 + 2 = 12.
						countsByDirection[dirFrom.getCode()][dirTo.getCode()]=parse(fields[fieldID]);
						fieldID++;
					}
				}
			} else {
				//crossings
				fieldID=22;
				for (ChannelDirEnum dirFrom : dirs) {
					// Each leg takes two adjacent fields: clockwise first, then anticlockwise. Leg
					// w (position 3) reads fields 28 and 29.
					crossingsByLeg[dirFrom.getCode()][0]=parse(fields[fieldID]);
					crossingsByLeg[dirFrom.getCode()][1]=parse(fields[fieldID+1]);
					fieldID=fieldID+2;
				}
			}
		}

		public boolean hasCrossing(ChannelDirEnum leg) {
    		return ((crossingsByLeg[leg.getCode()][0]!=null)||(crossingsByLeg[leg.getCode()][1]!=null));
		}

		private Integer parse(String field) {
			try {
				return Integer.parseInt(field);
			} catch (Exception ex) {
				return null;
			}
		}

		public boolean hasVehicleClass() {
			return (vclass>0);
		}

		public int vclass() {
			return vclass;
		}

		/**
		 * Only class 0 selects the crossing layout. Despite the name, every other class, including
		 * -1, reads road counts.
		 */
		public boolean isRoadOrCrossing() {
			return (vclass!=0);
		}

		/**
		 * Creates a new tally record for each non-null count and adds it to `period`. Road counts
		 * add to the motorised total and, when the class is positive, to that class's count.
		 * Crossing counts add to the pedestrian total.
		 */
		public void setTallies(TalliesInPeriod period, RawTrafficDataHeader header, Intersection intersection) throws Exception {
			if (this.isRoadOrCrossing()) {
                for (ChannelDirEnum dirFrom : dirs) {
                    for (ChannelDirEnum dirTo : dirs) {
                        Integer countOfClass=countsByDirection[dirFrom.getCode()][dirTo.getCode()];
                        if (countOfClass!=null) {
                            ChannelTurnEnum turn = ChannelTurnEnum.compute(dirFrom, dirTo);
                            // The movement is looked up on the intersection by the opposite of the
                            // origin direction plus the computed turn. Only the first channel of
                            // that turn receives the count.
                            ChannelDataSet channels=intersection.getTurn(dirFrom.getOppositeDir(), turn);
                            if (channels.getNumberOfChannels()>0) {
                                ChannelData cd = channels.getFirstChannel();
                                VehicleTallyRec vtr=header.T.create(cd.getChannelID(), periodID, timeAtHour);
                                period.add(vtr);
                                vtr.trafficmonitoring.totalMotorized+=countOfClass;
                                if (hasVehicleClass()) {
                                    vtr.countsVehType.add(vclass, countOfClass);
                                }
                            }
                        }
                    }
                 }
            } else {
			    //it must be a crossing
                for (ChannelDirEnum leg : dirs) {
                    if (crossingsByLeg[leg.getCode()][0] != null) {
                        ChannelData cd = getCrossing(leg, true, header.S);
                        if (cd != null) {
                            VehicleTallyRec vtr = header.T.create(cd.getChannelID(), periodID, timeAtHour);
                            period.add(vtr);
                            vtr.trafficmonitoring.totalPedestrians += crossingsByLeg[leg.getCode()][0];
                            //TODO ped vclass
                        }
                    }

                    if (crossingsByLeg[leg.getCode()][1] != null) {
                        ChannelData cd = getCrossing(leg, false, header.S);
                        if (cd != null) {
                            VehicleTallyRec vtr = header.T.create(cd.getChannelID(), periodID, timeAtHour);
                            period.add(vtr);
                            vtr.trafficmonitoring.totalPedestrians += crossingsByLeg[leg.getCode()][1];
                            //TODO ped vclass
                        }
                    }
                }
            }
		}
	}
}

/*
 * Maps each operand type identifier to the way one string value becomes an operand on a
 * GCFileSelector. Every constant overrides add in one of three ways. Some convert the string
 * themselves (enum valueOf, Long.parseLong) and pass the typed value to a dedicated selector
 * method. Others ask the selector for an operand and then call set(value), so the operand parses
 * the text. Most has_ constants ignore the value and pass true. create builds a fresh selector
 * from the constant's name and delegates to add. Conversion failures such as
 * IllegalArgumentException or NumberFormatException are not caught here and reach the caller.
 */
package solvedex.gcfselectors;

import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

public enum OperandTypeID {
	
	/**
	 * The value must be the exact constant name of TallyDurationEnum, because valueOf is used
	 * here. The TDOperand parser also accepts a number of minutes, but only when the value goes
	 * through set.
	 */
	TD {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addTD(TallyDurationEnum.valueOf(value));
		}
		
	},
	/**
	 * The operand's own set is used, so parsing rules such as list handling and skipping unknown
	 * names come from the operand type that addTF returns.
	 */
	TF {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			SelectorOperand result = s.addTF();
			result.set(value);
			return result;
		}
		
	},
	VV {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			SelectorOperand result = s.addVV();
			result.set(value);
			return result;
		}
	},
	TR {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			SelectorOperand result = s.addTR();
			result.set(value);
			return result;
		}
	},
    SI {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
            SelectorOperand result = s.addSI();
            result.set(value);
            return result;
        }
    },
    FE {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
            SelectorOperand result = s.addFE();
            result.set(value);
            return result;
        }
    },
    ST {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
            SelectorOperand result = s.addST();
            result.set(value);
            return result;
        }
    },
    SR_Start {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
            SelectorOperand result = s.addSR_Start();
            result.set(value);
            return result;
        }
    },
	/**
	 * The string must match a ChannelAggregationEnum constant name exactly, or valueOf throws
	 * before the selector is touched.
	 */
	CA {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addCA(ChannelAggregationEnum.valueOf(value));
		}
	},
	/**
	 * A non-numeric value throws NumberFormatException before addFileID runs.
	 */
	fileid {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
        	return s.addFileID(Long.parseLong(value));
        }
    },
    filedate {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
        	return s.addFileDate(value);
        }
    },
    fileyear {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
        	return s.addFileYear(value);
        }
    },
    filesrc {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
        	return s.addFileSrc(value);
        }
    },
    /**
     * DirnType is resolved by exact constant name, so a lower-case or abbreviated value throws.
     */
    tsdirntype {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
        	return s.addDirnType(GeoObjectNarrative.DirnType.valueOf(value));
        }
    },
    tsdevtype {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
        	SelectorOperand result = s.addDevType();
        	result.set(value);
        	return result;
        }
    },
    tsmeastype {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception {
        	SelectorOperand result = s.addMeasType();
        	result.set(value);
        	return result;
        }
    },
	route_starts {
		@Override
		public SelectorOperand add(GCFileSelector s, String value)
				throws Exception {
			return s.addRouteStarts(value);
		}
	},
	region_starts {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addRegionStarts(value);
		}
	},
	city_starts {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addCityStarts(value);
		}
	},
	description_contains {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addDescriptionContains(value);
		}
	},
	counterid_equals {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addCounterIDEquals(value);
		}
	},
	group_exclude {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			SelectorOperand result = s.addGroupExcludes();
			result.set(value);
			return result;
		}
	},
	/**
	 * null is passed when the operand is created, and the real state is applied afterwards through
	 * set.
	 */
	has_counts {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			// The value is the state's name or, as encodeRules writes it, its ordinal.
			SelectorOperand result = s.addHasCounts(null);
			result.set(value);
			return result;
		}
	},
	/**
	 * The value is ignored; any string, including an empty one, yields an operand requiring a
	 * coordinate.
	 */
	has_coordinate {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addHasCoordinate(true);
		}
	},
	has_FE {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addHasFE(true);
		}
	},
	has_speed {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addHasSpeed(true);
		}
	},
	has_region {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addHasRegion(true);
		}
	},
	has_video {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addHasVideo(true);
		}
	},
    geotype {
        @Override
        public SelectorOperand add(GCFileSelector s, String value) throws Exception{
        	SelectorOperand result = s.addGeoType();
        	result.set(value);
        	return result;
        }
    },
    tags {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			SelectorOperand result = s.addTags();
			result.set(value);
			return result;
		}
    },
    has_vehicletags {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addHasVehicleTags(true);
		}
    },
    has_vehicles {
		@Override
		public SelectorOperand add(GCFileSelector s, String value) throws Exception {
			return s.addHasVehicles(true);
		}
    },
	;
	
	/**
	 * Implemented by every constant. It registers an operand of this type on the given selector
	 * and returns it, with the value already applied.
	 */
	public abstract SelectorOperand add(GCFileSelector s, String value) throws Exception;
	
	/**
	 * One-off factory: it builds a new selector for this constant and adds a single operand to it,
	 * which suits callers that hold only a type and its text.
	 */
	public final SelectorOperand create(String value) throws Exception {
		
		// The constant's name is passed to the selector constructor, so renaming a constant
		// changes what the new selector receives.
		GCFileSelector s = new GCFileSelector(this.name());
		return add(s, value);
	}
	
	
}

/*
 * Defines the columns of the raw-data CSV, one constant per column, each reading a value from an
 * event. A constant overrides getBoolean, getText or getNumber, and getString then renders it, so
 * the row builder in the raw export only needs to walk values(). Declaration order is column
 * order, so adding, removing or moving a constant changes the file layout. Classification columns
 * test the event's single TC value, and the context columns read the flags and linked IDs set on
 * its nested context.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

public enum VicDOTPSchoolCrossingEventFieldsEnum {
      /**
       * The long ID is boxed, so getString prints it as a plain integer such as 123.
       */
      Event_ID {
        @Override
        public Number getNumber(VicDOTPSchoolCrossingEvent event) {
            return event.eventID;
        }
    }
    , EventDate {
        @Override
        public String getText(VicDOTPSchoolCrossingEvent count, FieldsFormats fmt) {
            return fmt.formatDate(count.date);
        }
    }, EventTime {
        @Override
        public String getText(VicDOTPSchoolCrossingEvent count, FieldsFormats fmt) {
            return fmt.formatTime(count.time);
        }
    }, PrePrimaryChildPedestrian {
        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.PrePrimaryChildren;
        }
    }, PrimaryChildPedestrian {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.PrimaryChildren;
        }
    }, SecondaryChildPedestrian {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.SecondaryChildren;
        }
    }, AdultPedestrian {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.Adult;
        }
    }, CrossingSupervisor {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.CrossingSupervisor;
        }
    }, VehicleClass_1_or_2 {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.Car;
        }
    }, BusIndicator {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.Buses;
        }
        
    },SmallHeavyVehicle {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.SmallHeavyVehicle 
                    || event.TC == VicDOTPSchoolCrossingClassification.Buses;
        }
        
    },MediumHeavyVehicle {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.MediumHeavyVehicle;
        }
        
    },LargeHeavyVehicle {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.LargeHeavyVehicle;
        }
        
    }, VehicleTravelDirection {

        @Override
        public String getText(VicDOTPSchoolCrossingEvent event, FieldsFormats fmt) {
            return fmt.getDirection(event.compassDirection);
        }
        
    }, VehicleTravelSpeed {
        @Override
        public Number getNumber(VicDOTPSchoolCrossingEvent event) {
            return event.speedKph;
        }
    },TramIndicator {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.TC == VicDOTPSchoolCrossingClassification.Trams;
        }
        
    },TramTravelDirection {

        @Override
        public String getText(VicDOTPSchoolCrossingEvent event, FieldsFormats fmt) {
            return fmt.getDirection(event.compassDirection);
        }
        
    }, VehicleStoppedWithin40m {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.context.VehicleStoppedWithin40m;
        }
        
    }, DriveThrough {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.context.DriveThrough;
        }
        
    }, DriveThrough_ID {

        @Override
        public Number getNumber(VicDOTPSchoolCrossingEvent event) {
            return event.context.DriveThroughID;
        }
        
    }, NearDriveThrough {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.context.NearDriveThrough;
        }
        
    }, NearDriveThrough_ID {

        @Override
        public Number getNumber(VicDOTPSchoolCrossingEvent event) {
            return event.context.NearDriveThroughID;
        }
        
    }, NearMiss {

        @Override
        public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
            return event.context.NearMiss;
        }
        
    }, NearMiss_ID {

        @Override
        public Number getNumber(VicDOTPSchoolCrossingEvent event) {
            return event.context.NearMissID;
        }
        
    }, PedestrianWaitingTime {
        @Override
        public Number getNumber(VicDOTPSchoolCrossingEvent event) {
            return event.context.WaitingTimeSecs;
        }
    };

    /**
     * Default for non-boolean columns; boolean columns override it and rely on getNumber to turn
     * the result into 1 or 0.
     */
    public boolean getBoolean(VicDOTPSchoolCrossingEvent event) {
        return false;
    }
    public String getText(VicDOTPSchoolCrossingEvent event, FieldsFormats fmt) {
        return null;
    }

    /**
     * Unless overridden, maps getBoolean to 1 for true and 0 for false; for example, a tram event
     * gives 1 in TramIndicator and 0 in AdultPedestrian.
     */
    public Number getNumber(VicDOTPSchoolCrossingEvent event) {
        boolean result  = getBoolean(event);
        return result ? 1: 0;
    }

    /**
     * Final so every column renders the same way: the numeric form is used whenever getNumber
     * returns non-null, and getText is consulted only when it returns null.
     */
    public final String getString(VicDOTPSchoolCrossingEvent event, FieldsFormats fmt) {
        Object v = getNumber(event);
        if (v != null) {
            return v.toString();
        }
        return getText(event, fmt);
    }
    }

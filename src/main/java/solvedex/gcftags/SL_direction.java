/*
 * Reports a station's travel direction as text, picking either the primary direction from the
 * header's to-directions or that direction's opposite, as fixed when the object is built. The
 * chosen direction is rendered through a selectable ChannelDirEnumFormat, and set does nothing, so
 * this field is read-only.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.function.Function;

public class SL_direction extends HeaderField {

    /**
     * if true use the primary direction in the results, otherwise we use the reverse direction
     */
    private final boolean dirIndex;

    /**
     * The flag is fixed for the object's lifetime: true selects the primary direction and false
     * selects its opposite.
     */
    public SL_direction(boolean NorE_or_SorW) {
        this.dirIndex = NorE_or_SorW;
    }

    @Override
    public String get(RawTrafficDataHeader header) throws Exception {
        if (this.dirIndex) {
            return this.format.apply(header.S.getToDirections().getPrimary());
        }
        return this.format.apply(header.S.getToDirections().getPrimary().getOppositeDir());
    }
    
    /**
     * Defaults to shortnamelower, so get returns the enum constant's name when setFormat is never
     * called or is given null.
     */
    private ChannelDirEnumFormat format = ChannelDirEnumFormat.shortnamelower;

    @Override
    public void setFormat(String f) {
        if (f != null) {
            // The string must match a constant name exactly, such as longlabelupper; any other
            // value makes valueOf throw IllegalArgumentException.
            format = ChannelDirEnumFormat.valueOf(f);
        }
    }

    /**
     * Incoming values are ignored, so reading a file never changes the stored direction.
     */
    @Override
    public void set(String value, RawTrafficDataHeader result) throws Exception {
    }

    /**
     * Each constant turns a direction into one text form: its constant name, its description in
     * original, lower or upper case, its numeric code, or its degrees as a decimal string.
     */
    public static enum ChannelDirEnumFormat implements Function<ChannelDirEnum, String> {
        shortnamelower {
            @Override
            public String apply(ChannelDirEnum dir) {
                return dir.name();
            }
        },
        shortnameupper {
            @Override
            public String apply(ChannelDirEnum dir) {
                return dir.name().toUpperCase();
            }
        },
        longlabellower {
            @Override
            public String apply(ChannelDirEnum dir) {
                return dir.getDescription().toLowerCase();
            }
        },
        longlabelupper {
            @Override
            public String apply(ChannelDirEnum dir) {
                return dir.getDescription().toUpperCase();
            }
        },
        longlabeltitle {
            @Override
            public String apply(ChannelDirEnum dir) {
                return dir.getDescription();
            }
        },
        compassid {
            @Override
            public String apply(ChannelDirEnum dir) {
                return Integer.toString(dir.getCode());
            }
        },
        compassdegrees {
            @Override
            public String apply(ChannelDirEnum dir) {
                return Integer.toString(dir.getDegrees());
            }
        };

    }
}

/*
 * Describes every column the file manager tree table can show, and how each column turns a
 * RawTrafficDataHeader into cell text, a cell number and a JavaFX TreeTableColumn. Each constant
 * chooses one of five constructors, which sets at most one of sparklines, widget or value. That
 * choice decides the column's kind in getColType and the cell value type built by the default
 * createCol. Text comes from getText, which by default turns getNumber's result into a string;
 * getNumber returns null unless a constant overrides it. A constant that overrides neither method,
 * such as tD, yields null for every header. The Function view, apply, runs getText without
 * resource messages.
 */
package solvedex.filemanager;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.domod.FHWATMGConstants;
import solvedex.domod.RawTrafficDataHeaderFunctionEnum;
import solvedex.domod.ResourceMessages;
import solvedex.domod.TimeBreaks;
import solvedex.domod.TimeframeFormatter;
import solvedex.domod.VideoFileExists;
import solvedex.domod.WKChannelLayoutEnum;
import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.filemanager.sparklines.WKSparklines;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.DeviceTypeHelper;
import solvedex.gcfreader.IVRDataCode;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.SurfaceTypeHelper;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.extensions.wellalin.EstimatedADTAtStation;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.gcftags.SL_speedlimit;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDataToStringEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.FileChangeRec;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.function.Function;

import javafx.scene.control.Control;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.cell.TreeItemPropertyValueFactory;
import javafx.scene.image.Image;
import javafx.util.Callback;

/**
 * defines columns used in the File Manager table
 */
public enum FilesCol implements Function<RawTrafficDataHeader, String>
{
    /**
     * Text is the SI value of the station record. The number parses that text as a double, so
     * "1042" gives 1042.0, while non-numeric text such as "A12", or a null value, throws inside
     * the try and gives null.
     */
    stationID("common.id", null, 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SI.getValue();
        }

        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            try
            {
                return Double.parseDouble(this.getText(header, r));
            }
            catch (final Exception e)
            {
                return null;
            }
        }
    },
    /**
     * These three columns read FHWA TMG values from the header through FHWATMGConstants, with no
     * conversion here.
     */
    stateCode("State", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return FHWATMGConstants.STATECODE.get(header);
        }
    },
    tMASID("TMAS", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return FHWATMGConstants.TMASID.get(header);
        }
    },
    counterType("Counter Type", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return FHWATMGConstants.TMG_SENSORTYPE.get(header);
        }
    },
    /**
     * Text comes from VideoFileExists.getText_AddSerial for the header.
     */
    videoFile("Video File", 120)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return VideoFileExists.getText_AddSerial(header);
        }
    },
    /**
     * Binds a String column to the row property named "tags" and draws its cells with
     * Files_TreeCellBasedOnTags instead of plain text. Neither getText nor getNumber is
     * overridden, so apply returns null for this column.
     */
    tags("common.tags", null, 40)
    {
        @Override
        public TreeTableColumn<FilesTableRowWrapper, ?> createCol(final ResourceMessages r)
        {
            final TreeTableColumn<FilesTableRowWrapper, String> col = new TreeTableColumn<>();
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.name()));
            col.setCellFactory(new CallTheFileTagsCellFactory());
            return col;
        }

        // Cell factory for the tags column; it keeps no state of its own.
        class CallTheFileTagsCellFactory implements
                Callback<TreeTableColumn<FilesTableRowWrapper, String>, TreeTableCell<FilesTableRowWrapper, String>>
        {

            CallTheFileTagsCellFactory()
            {
            }

            @Override
            public TreeTableCell<FilesTableRowWrapper, String> call(final TreeTableColumn<FilesTableRowWrapper, String> column)
            {

                // Returns a new cell on every call, because JavaFX reuses each cell it is given
                // for many rows and two columns must not share one.
                return new Files_TreeCellBasedOnTags();
            }

        }
    },
    /**
     * Boolean column bound to the "hasVehicleTags" row property. The name passed to the
     * constructor is only a first caption, because setProps then replaces it with the title text.
     */
    hasVehicleTags("common.vtags", null, 40)
    {
        @Override
        public TreeTableColumn<FilesTableRowWrapper, ?> createCol(final ResourceMessages r)
        {
            final TreeTableColumn<FilesTableRowWrapper, Boolean> col = new TreeTableColumn<>(this.name());
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.name()));
            return col;
        }
    },
    vA("VA", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.VA.toString();
        }
    },
    /**
     * Returns the short code of a known WKChannelLayoutEnum layout. When the layout is not
     * recognised, it falls back to the label text that channelLayoutStr builds for the same
     * header.
     */
    channelLayout("common.layout.short", null, 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final WKChannelLayoutEnum wkcl = WKChannelLayoutEnum.get(header);
            if (wkcl != null)
            {
                return wkcl.code;
            }
            return channelLayoutStr.getText(header, r);
        }
    },
    /**
     * Writes one 'X' for each intersection leg that has crossings: two such legs give "XX". An
     * invalid Intersection gives null, while a valid one with no crossing legs gives an empty
     * string.
     */
    crossings("common.crossings.short", null, 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final Intersection intn = new Intersection(header.S);
            if (!intn.isValid())
            {
                return null;
            }
            final StringBuilder result = new StringBuilder();
            for (int i = 0; i < intn.getLegsWithCrossings().size(); i++)
            {
                result.append('X');
            }
            return result.toString();
        }
    },
    /**
     * A station with exactly one channel uses that channel's DirTo label code when one exists.
     * Otherwise the short labels of all to-directions are joined with '+': directions with short
     * labels a and b give "a+b". The builder then passes through Nullifier.nullify before it is
     * returned.
     */
    channelLayoutStr("FilesColEnum.layoutlabels", null, 66)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            if (header.S.getNumberOfChannels() == 1)
            {
                final String value = ChannelDataToStringEnum.DirTo_label_code.apply(header.S.getFirstChannel());
                if (value != null)
                {
                    return value;
                }
            }
            final StringBuilder result = new StringBuilder();
            for (final ChannelDirEnum d : header.S.getToDirections())
            {
                if (result.length() > 0)
                {
                    result.append('+');
                }
                result.append(d.shortLabel);
            }
            return Nullifier.nullify(result);
        }
    },
    /**
     * Collects the lane code of every channel's to1 side into a set, so duplicates collapse, then
     * sorts the set and joins it with commas. Lane code -1 prints as '?'. For example, codes 2, 1,
     * 2 and -1 become {-1, 1, 2} and then "?,1,2". A station with no channels gives an empty
     * string.
     */
    lane("common.lane", null, 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final HashSet<Integer> lanes = new HashSet<>();
            for (final ChannelData cd : header.S.getAllChannels())
            {
                lanes.add(cd.to1.lane.getCode());
            }
            final ArrayList<Integer> lanes2 = new ArrayList<>();
            lanes2.addAll(lanes);
            Collections.sort(lanes2);
            final StringBuilder result = new StringBuilder();
            for (final Integer i : lanes2)
            {
                if (result.length() > 0)
                {
                    result.append(',');
                }
                if (i.intValue() == -1)
                {
                    result.append('?');
                }
                else
                {
                    result.append(i);
                }
            }
            return result.toString();
        }
    },
    ivrDataCode("FilesColEnum.ivrdatacode", null, 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return IVRDataCode.toString(header);
        }
    },
    /**
     * Integer column bound to the "hours" row property. Its number is the duration in hours from
     * the SR record, and apply gets text through the default getText, so a duration of 24 reads
     * "24".
     */
    hours("common.time.hours", null, 37)
    {
        @Override
        public TreeTableColumn<FilesTableRowWrapper, ?> createCol(final ResourceMessages r)
        {
            final TreeTableColumn<FilesTableRowWrapper, Integer> col = new TreeTableColumn<>(this.name());
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.name()));
            return col;
        }

        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SR.getDurationHours();
        }
    },
    /**
     * Combines the count and the unit ID of the TimeBreaks found for the TD value and the SR
     * record, separated by a space. The result is null when TimeBreaks.get finds none. The unit ID
     * is read through r, which apply passes as null.
     */
    duration("Dur.", 37)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final TimeBreaks tb = TimeBreaks.get(header.T.TD, header.S.SR);
            if (tb == null)
            {
                return null;
            }
            return "" + tb.count + " " + tb.getID(r);
        }
    },
    /**
     * Text is the ISO date of the SR start time, or null when there is no start time. The number
     * is the raw start time value from getStartTime, which the time column also returns.
     */
    date("common.time.date", null, 75)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            if (header.S.SR.hasStartTime())
            {
                final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(header.S.SR.getStartTime());
                return TimeframeFormatter.toISODate(gc);
            }
            return null;
        }
    
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SR.getStartTime();
        }
    },
    /**
     * Same start time as the date column, but formatted as hours and minutes with
     * TimeframeFormatter.toHHMM.
     */
    time("common.time", null, 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            if (header.S.SR.hasStartTime())
            {
                final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(header.S.SR.getStartTime());
                return TimeframeFormatter.toHHMM(gc);
            }
            return null;
        }
    
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SR.getStartTime();
        }
    },
    /**
     * Long column bound to the "fileID" row property; the header gives no text or number for it
     * here.
     */
    fileID("FilesColEnum.fileid", null, 40)
    {
        @Override
        public TreeTableColumn<FilesTableRowWrapper, ?> createCol(final ResourceMessages r)
        {
            final TreeTableColumn<FilesTableRowWrapper, Long> col = new TreeTableColumn<>(this.name());
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.name()));
            return col;
        }
    },
    fileSize("common.length.filesize", null, 30)
    {
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return 0;
        }
    },
    /**
     * Overrides nothing, so its text and number are null for every header, and createCol builds a
     * String column bound to the "tD" row property.
     */
    tD("common.TD.short", null, 40),

    /**
     * Null unless the TC record is recording. With a class scheme name "X" and a HighestClassID of
     * 13, the text is "X [13]".
     */
    tC("common.TC.short", null, 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            if (!header.T.TC.isRecording())
            {
                return null;
            }
            final StringBuilder result = new StringBuilder();
            final String name = header.T.TC.getName();
            if (name != null)
            {
                result.append(name);
                result.append(" [");
            }
            result.append(header.T.TC.HighestClassID);
            result.append(']');
            return result.toString();
        }
    },
    fE("FE Error Message", 120)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.F.FE;
        }
    },
    /**
     * Builds one line per FX change record and joins the lines with newlines. Records whose line
     * is null are skipped, and no lines at all gives null rather than an empty string.
     */
    fX("FX Edits", 120)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final StringBuilder result = new StringBuilder();
            for (final FileChangeRec fx : header.F.FX)
            {
                final String line = this.toLine(fx);
                if (line != null)
                {
                    if (result.length() > 0)
                    {
                        result.append("\n");
                    }
                    result.append(line);
                }
            }
            return result.length() > 0 ? result.toString() : null;
        }
    
        // Feeds actionID and then parameter, each only if non-null, into an appender that uses a
        // space as its delimiter. A record with neither field gives null, so fX leaves it out.
        private String toLine(final FileChangeRec fx)
        {
            final DelimitedFieldAppender result = new DelimitedFieldAppender(' ');
            if (fx.actionID != null)
            {
                result.append(fx.actionID);
            }
            if (fx.parameter != null)
            {
                result.append(fx.parameter);
            }
            return result.length() > 0 ? result.toString() : null;
        }
    },
    fVSrc("File Src", 140)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return RawTrafficDataHeaderFunctionEnum.GetSrcFilename.apply(header);
        }
    },
    /**
     * This column and the station label columns after it each read one StationLabelElementField
     * from the SL record. Whatever getStationLabel returns, including null, is passed through
     * unchanged.
     */
    region("common.region", null, 120)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.regionname);
        }
    },
    city("common.city", null, 120)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.urbanareaname);
        }
    },
    zone("common.zonename", null, 70)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.zonename);
        }
    },
    route("common.route", null, 70)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.pathid);
        }
    },
    rFC("FC", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.pathclass);
        }
    },
    road("common.roadname", null, 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.pathname);
        }
    },
    /**
     * These four columns take the road name (pathname) from the direction label for n, e, s or w.
     * They do not use the station-wide label that the road column reads.
     */
    road_n("Road (N)", 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getDirectionLabel(ChannelDirEnum.n, StationLabelElementField.pathname);
        }
    },
    road_e("Road (E)", 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getDirectionLabel(ChannelDirEnum.e, StationLabelElementField.pathname);
        }
    },
    road_s("Road (S)", 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getDirectionLabel(ChannelDirEnum.s, StationLabelElementField.pathname);
        }
    },
    road_w("Road (W)", 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getDirectionLabel(ChannelDirEnum.w, StationLabelElementField.pathname);
        }
    },
    description("common.description", null, 150)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.description);
        }
    },
    /**
     * Returns the text between the first '<' and the first '>' after it. "Main St <42> north"
     * gives "42". With no '<', pos1 is -1 and the check fails, so the search that begins at -1
     * does no harm.
     */
    descriptionInsideAngleBrackets("Description Within Angle Brackets", 80)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final String _description = description.getText(header, r);
            if (_description == null)
            {
                return null;
            }
            final int pos1 = _description.indexOf('<');
            final int pos2 = _description.indexOf('>', pos1);
            if (pos1 > -1 && pos2 > -1)
            {
                return _description.substring(pos1 + 1, pos2);
            }
            return null;
        }

        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            // Integer.parseInt throws NumberFormatException for null text as well as for text like
            // "4.5". Both cases give null, while "42" gives 42.
            try
            {
                return Integer.parseInt(this.getText(header, r));
            }
            catch (final NumberFormatException e)
            {
                return null;
            }
        }
    },
    pathlrs("LRS ID", 60)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.pathlrs);
        }
    },
    /**
     * Text is the raw LRS measure label. The number is that label read as a double through
     * getStationLabelAsDouble, with null as the default passed in.
     */
    pathdist("LRS Measure", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.pathdist);
        }

        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabelAsDouble(StationLabelElementField.pathdist, null);
        }

    },
    sLTL("TL Labels", 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.TL);
        }
    },
    sLTS("TS Labels", 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.TS);
        }
    },
    sLTC("TC Labels", 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.TC);
        }
    },
    /**
     * This column, cameraID and counterID each build a new CounterIdentifiers from the station
     * record per call, and read a single value from it.
     */
    serial("Serial", 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final CounterIdentifiers ci = new CounterIdentifiers(header.S);
            return ci.getSerialNumbers();
        }
    },
    cameraID("common.cameraid", null, 100)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final CounterIdentifiers ci = new CounterIdentifiers(header.S);
            return ci.getCameraID();
        }
    },
    /**
     * Number column bound to the "speed" row property. The limit from SL_speedlimit is cut to an
     * int with intValue, so 49.7 becomes 49, and a missing limit gives null.
     */
    speed("common.speed", null, 50)
    {
        @Override
        public TreeTableColumn<FilesTableRowWrapper, ?> createCol(final ResourceMessages r)
        {
            final TreeTableColumn<FilesTableRowWrapper, Number> col = new TreeTableColumn<>();
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.name()));
            return col;
        }
    
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final SL_speedlimit sl = new SL_speedlimit();
            final Number n = sl.getValue(header);
            if (n == null)
            {
                return null;
            }
            return n.intValue();
        }
    },
    /**
     * Starts from the int that the speed column computes and converts it with
     * EnumSpeedUnit.mph.toNative. Math.round then gives a long, and a missing speed stays null.
     */
    speedmph("Speed MPH", 50)
    {
        @Override
        public TreeTableColumn<FilesTableRowWrapper, ?> createCol(final ResourceMessages r)
        {
            final TreeTableColumn<FilesTableRowWrapper, Number> col = new TreeTableColumn<>();
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.name()));
            return col;
        }
    
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final Number result = speed.getNumber(header, r);
            return result != null ? Math.round(EnumSpeedUnit.mph.toNative(result.doubleValue())) : null;
        }
    },
    group("common.group", null, 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.groupname);
        }
    },

    /**
     * The three xx_ columns read extension entries from the SE record by key: "batterym",
     * "batteryr" and "signature".
     */
    xx_batterym("Battery External", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SE.getStationRecXX("batterym");
        }
    },
    xx_batteryr("Battery Internal", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SE.getStationRecXX("batteryr");
        }
    },
    xx_signature("Counter Signature", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SE.getStationRecXX("signature");
        }
    },

    /**
     * ST, SA and SU are plain string fields of the station record, returned as they are.
     */
    sT("Field Tech (ST)", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.ST;
        }
    },
    sA("Contract ID (SA)", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SA;
        }
    },
    sU("Analyst (SU)", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SU;
        }
    },
    counterID("Counter ID", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final CounterIdentifiers ci = new CounterIdentifiers(header.S);
            return ci.getEquipmentCounterID();
        }
    },
    coordinate("common.coordinates", null, 60)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            // Joins latitude and longitude with a comma and no space, for example "12.5,-3.25",
            // built from the two getters of the SG point.
            return header.S.SG.point.getLatitude() + "," + header.S.SG.point.getLongitude();
        }
    },
    /**
     * Each client ID column builds a new ClientIdentifiers from the station record per call, and
     * returns one of its IDs.
     */
    clientAssetID("Asset ID", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final ClientIdentifiers ci = new ClientIdentifiers(header.S);
            return ci.getAssetID();
        }
    },
    clientLocIDNE("Client ID N/E", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final ClientIdentifiers ci = new ClientIdentifiers(header.S);
            return ci.getChannelClientLocID_NorE();
        }
    },
    clientLocIDSW("Client ID S/W", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final ClientIdentifiers ci = new ClientIdentifiers(header.S);
            return ci.getChannelClientLocID_SorW();
        }
    },
    /**
     * Text and number both come from a DeviceTypeHelper for the header: the name for display and
     * the value as the number.
     */
    tsdevtype("Dev. Type", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final DeviceTypeHelper dt = new DeviceTypeHelper(header);
            return dt.getName();
        }
    
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final DeviceTypeHelper dt = new DeviceTypeHelper(header);
            return dt.getValue();
        }
    },
    tssurfacetype("Surf. Type", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final SurfaceTypeHelper dt = new SurfaceTypeHelper(header);
            return dt.getName();
        }
    },
    /**
     * Only the number is supplied, from SurfaceTypeHelper.getWidthM, so the text is that number's
     * toString through the default getText.
     */
    tssurfacewidth("Surf. Width", 40)
    {
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final SurfaceTypeHelper dt = new SurfaceTypeHelper(header);
            return dt.getWidthM();
        }
    },
    clientSurveyID("FileEditor.surveyid", null, 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final ClientIdentifiers ci = new ClientIdentifiers(header.S);
            return ci.getSurveyID();
        }
    },
    /**
     * Text is the raw survey sequence ID. The number parses it through SurveySequenceID.toInt, and
     * any exception, including one from a missing ID, gives -1 rather than null.
     */
    surveySequenceID("Surv. Seq.", 40)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final ClientIdentifiers clientIDs = new ClientIdentifiers(header.S);
            return clientIDs.getSurveySequenceID();
        }
    
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            try
            {
                final ClientIdentifiers clientIDs = new ClientIdentifiers(header.S);
                final SurveySequenceID ssid = new SurveySequenceID(clientIDs.getSurveySequenceID());
                return ssid.toInt();
            }
            catch (final Exception ex)
            {
                return -1;
            }
        }
    },
    /**
     * Text hides both a null count and a zero count by returning null. Otherwise it prints the
     * integer part, so a count of 3.0 reads "3".
     */
    numCounters("Ctrs.", 60)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final Number c = this.getNumber(header, r);
            if (c == null)
            {
                return null;
            }
            if (c.intValue() == 0)
            {
                return null;
            }
            return Integer.toString(c.intValue());
        }
    
        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final NumberOfCountersAtStation ns = new NumberOfCountersAtStation(header.S);
            return ns.getNumber();
        }
    },
    approvalID("Approval IDs", 60)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final ClientIdentifiers clientIDs = new ClientIdentifiers(header.S);
            return clientIDs.getSurveyApprovalID();
        }
    },
    tMP("TMP ID", 60)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final ClientIdentifiers ci = new ClientIdentifiers(header.S);
            return ci.getTMPID();
        }
    },
    /**
     * Text is whatever toString of EstimatedADTAtStation gives for the station record.
     */
    estADT("Est. ADT", 60)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            final EstimatedADTAtStation ci = new EstimatedADTAtStation(header.S);
            return ci.toString();
        }
    },
    /**
     * Text is the price label. The number parses it as a double, and any exception, including one
     * from a null label, gives null.
     */
    price("Price", 50)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return header.S.SL.getStationLabel(StationLabelElementField.price);
        }

        @Override
        public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            try
            {
                return Double.parseDouble(this.getText(header, r));
            }
            catch (final Exception e)
            {
                return null;
            }
        }
    },
    /**
     * These three combined labels are built by functions in RawTrafficDataHeaderFunctionEnum, and
     * are passed through unchanged.
     */
    roadrouteurbanarea("Road, Route, Urban Area", 120)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return RawTrafficDataHeaderFunctionEnum.RouteRoadLabel.apply(header);
        }
    },
    stationroadurbanarea("StationID, Road, Urban Area", 120)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return RawTrafficDataHeaderFunctionEnum.StationRoadUrbanAreaLabel.apply(header);
        }
    },
    roadassetid("Road, Asset ID, Survey Sequence", 120)
    {
        @Override
        public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
        {
            return RawTrafficDataHeaderFunctionEnum.RoadAssetIDSurveySequenceIDLabel.apply(header);
        }
    },
    /**
     * Sparkline columns take their title and width from the WKSparklines key. createCol binds them
     * to an Image property named by that key, and toString adds " sparkline".
     */
    report_dirto_motorized_date(WKSparklines.dirto_motorized_date),
    report_dirto_motorized_time(WKSparklines.dirto_motorized_time),

    report_motorized_time(WKSparklines.motorized_time),
    report_channel_count_length(WKSparklines.channel_count_length),
    report_channel_count_wbase(WKSparklines.channel_count_wbase),
    report_dirto_trucks_date(WKSparklines.dirto_trucks_date),
    report_channel_count_vclass(WKSparklines.channel_count_vclass),
    report_aadt_time(WKSparklines.aadt_time),
    report_period_count_speed(WKSparklines.period_count_speed),
    report_channel_count_speed(WKSparklines.channel_count_speed),
    report_channel_count6axle_mass(WKSparklines.channel_count6axle_mass),
    report_channel_count5axle_mass(WKSparklines.channel_count5axle_mass),
    report_channel_count_time(WKSparklines.channel_count_time),
    report_channel_count_date(WKSparklines.channel_count_date),
    report_detector_count2axle_wbase(WKSparklines.detector_count2axle_wbase),

    /**
     * Value columns take their resource ID, title and width from a FilesColValueEnum, and show a
     * Number property named by that enum.
     */
    gcfvalue_adt(FilesColValueEnum.ADT),
    gcfvalue_adtworkday(FilesColValueEnum.ADTWORKDAY),
    gcfvalue_adtweekend(FilesColValueEnum.ADTWEEKEND),
    gcfvalue_truckpct(FilesColValueEnum.TRUCKPCT),
    gcfvalue_speedpercentile(FilesColValueEnum.SPEEDPERCENTILE),

    /**
     * Widget column; its cells hold a Control taken from the row property that the
     * FilesColWidgetEnum names.
     */
    control_adt(FilesColWidgetEnum.adt);

    /**
     * Resource key for the title. When it is non-null, getTitleText looks the title up in
     * ResourceMessages and ignores text.
     */
    final private String textResourceID;

    /**
     * Literal title, used when there is no resource key and always by toString.
     */
    final private String text;

    /**
     * Preferred column width, copied into the column by setProps.
     */
    final public int width;

    /**
     * Non-null only for sparkline constants; it takes precedence over widget and value in
     * createCol and getColType.
     */
    final private WKSparklines sparklines;

    /**
     * Non-null only for widget constants, which the single-argument widget constructor creates.
     */
    final private FilesColWidgetEnum widget;

    /**
     * Non-null only for value constants, which the FilesColValueEnum constructor creates.
     */
    final private FilesColValueEnum value;

    /**
     * For columns whose title is literal text with no resource lookup.
     */
    private FilesCol(final String text, final int tbWid)
    {
        this(null, text, tbWid);
    }

    /**
     * Leaves sparklines, widget and value all null, so these constants count as simple columns
     * unless they override createCol.
     */
    private FilesCol(final String resourceID, final String text, final int tbWid)
    {
        this.textResourceID = resourceID;
        this.text = text;
        this.width = tbWid;
        this.sparklines = null;
        this.widget = null;
        this.value = null;
    }

    /**
     * The resource ID stays null, so the title is always the report key's description.
     */
    private FilesCol(final WKSparklines reportKey)
    {
        this.textResourceID = null;
        this.text = reportKey.getDescription();
        this.width = reportKey.getTableColWidth();
        this.sparklines = reportKey;
        this.widget = null;
        this.value = null;
    }

    /**
     * Takes the resource ID from the widget and stores the description with " widget" appended.
     * That text is used when the widget has no resource ID, and by toString.
     */
    private FilesCol(final FilesColWidgetEnum widget)
    {
        this.textResourceID = widget.textResourceID;
        this.text = widget.getDescription() + " widget";
        this.width = widget.getTableColWidth();
        this.sparklines = null;
        this.widget = widget;
        this.value = null;
    }

    /**
     * Takes the resource ID, description and width from the value enum, and keeps the enum so that
     * createCol can find its property ID.
     */
    private FilesCol(final FilesColValueEnum v)
    {
        this.textResourceID = v.resourceMessageID;
        this.text = v.getDescription();
        this.width = v.getTableColWidth();
        this.sparklines = null;
        this.widget = null;
        this.value = v;
    }

    /**
     * Stores this constant as the column's user data, so code holding only the column can get back
     * to its FilesCol. Every createCol, including the overrides, calls this right after building
     * the column.
     */
    protected void setProps(final TreeTableColumn<FilesTableRowWrapper, ?> col, final ResourceMessages r)
    {
        col.setUserData(this);
        col.setPrefWidth(this.width);
        col.setText(this.getTitleText(r));
        /*
         * cell value factory determined in createCol since different column object types needed
         */
    }

    /**
     * Chooses the cell type in the order sparkline (Image), widget (Control), value (Number), and
     * otherwise String. The String case reads the row property named after the constant, such as
     * "stationID", so FilesTableRowWrapper must offer a property of that name.
     */
    public TreeTableColumn<FilesTableRowWrapper, ?> createCol(final ResourceMessages r)
    {
        if (this.sparklines != null)
        {
            final TreeTableColumn<FilesTableRowWrapper, Image> col = new TreeTableColumn<>();
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.sparklines.getTreeItemPropertyID()));
            return col;
        }
        if (this.widget != null)
        {
            final TreeTableColumn<FilesTableRowWrapper, Control> col = new TreeTableColumn<>();
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.widget.getTreeItemPropertyID()));
            return col;
        }
        if (this.value != null)
        {
            final TreeTableColumn<FilesTableRowWrapper, Number> col = new TreeTableColumn<>();
            this.setProps(col, r);
            col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.value.getTreeItemPropertyID()));
            return col;
        }
        final TreeTableColumn<FilesTableRowWrapper, String> col = new TreeTableColumn<>();
        this.setProps(col, r);
        col.setCellValueFactory(new TreeItemPropertyValueFactory<>(this.name()));
        return col;
    }

    /**
     * Lets a constant be used as a Function from header to text. The result is the same as getText
     * with no resource messages.
     */
    @Override
    final public String apply(final RawTrafficDataHeader header)
    {
        // no resource messages are available here, so null is passed on
        final ResourceMessages RESOURCES_FIXME = null;
        return this.getText(header, RESOURCES_FIXME);
    }

    public String getText(final RawTrafficDataHeader header, final ResourceMessages r)
    {
        // Default text is the number's toString, so an hours value of 24 gives "24". A null number
        // gives null text.
        final Number n = this.getNumber(header, r);
        return n != null ? n.toString() : null;
    }

    /**
     * @return null
     */
    public Number getNumber(final RawTrafficDataHeader header, final ResourceMessages r)
    {
        // Constants that override only getText keep this default, so they have no numeric value.
        return null;
    }

    /**
     * Returns null unless the constant was built from a WKSparklines key.
     */
    public WKSparklines getSparklines()
    {
        return this.sparklines;
    }

    public FilesColValueEnum getColValueEnum()
    {
        return this.value;
    }

    public FilesColWidgetEnum getColWidgetEnum()
    {
        return this.widget;
    }

    @Override
    public String toString()
    {
        // For example, a sparkline described as "Speed" is listed as "Speed sparkline". Other
        // columns return their stored text unchanged.
        if (this.sparklines != null)
        {
            return this.text + " sparkline";
        }
        return this.text;
    }

    /**
     * The resource key wins when it is present. Otherwise the literal text is the title.
     */
    public String getTitleText(final ResourceMessages r)
    {
        if (this.textResourceID != null)
        {
            return r.getResourceMessage(this.textResourceID);
        }
        return this.text;
    }

    /**
     * Uses the same precedence as createCol, so the reported type always matches the cell type
     * that the default createCol builds.
     */
    public FilesColType getColType()
    {
        if (this.sparklines != null)
        {
            return FilesColType.sparkline;
        }
        if (this.widget != null)
        {
            return FilesColType.widget;
        }
        if (this.value != null)
        {
            return FilesColType.value;
        }
        return FilesColType.simple;
    }
}

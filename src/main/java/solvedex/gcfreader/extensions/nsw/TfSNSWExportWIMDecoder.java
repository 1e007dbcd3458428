/*
 * Reads a comma-separated weigh-in-motion vehicle export and has two paths through it. The decode
 * path skips the header line, splits each body line into fields, and turns each one into a vehicle
 * record with axle masses and spacings. It hands each record to a receiver that also resolves
 * channel IDs. The default receiver gathers everything into one RawTrafficData and creates a
 * channel per direction and lane the first time it is seen. The split path rewrites the same
 * export into one CSV per station and day, and both paths share loadBody as their line loop.
 */
package solvedex.gcfreader.extensions.nsw;

import solvedex.domod.SplitDelimWithQuotes;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class TfSNSWExportWIMDecoder {

    public TfSNSWExportWIMDecoder() {
    }

    /**
     * One loader serves as both the channel source and the receiver, so every vehicle ends up in
     * the same RawTrafficData. Station start and stop are set only after all observations are
     * added, and the length field is declared only if at least one vehicle had a positive length.
     */
    public RawTrafficData parse(File f) throws IOException {
        LoadVehicleFromCallback loader = new LoadVehicleFromCallback();
        parse(f, loader, loader);
        loader.rtd.header.F.FD = System.currentTimeMillis(); // TODO: set more specific DateLoaded
        loader.rtd.setStationStartStopFromObservations();
        if (loader.hasLength) {
            loader.rtd.header.VV.addField(VehicleFieldsEnum.length);
        }
        return loader.rtd;
    }

    /**
     * The first line is dropped unchecked. Station info comes from the last line the receiver was
     * given, read after the file is closed: field 0 is the ID, fields 1 and 2 are parsed as
     * latitude and longitude. A file with only a header sets no station info.
     */
    public void parse(File f, GetChannelID channelIdSource, Predicate<VehicleRec> receiver) throws IOException {
        ConvertFieldsToVehicle cftv = new ConvertFieldsToVehicle(channelIdSource, receiver);
        LineNumberReader lnr = new LineNumberReader(new FileReader(f));
        lnr.readLine(); // always ignore header
        try {
            TfSNSWExportWIMDecoder.loadBody(lnr, false, cftv);
        } finally {
            lnr.close();
        }
        if (cftv.lastfields != null) {
            channelIdSource.setStationInfo(cftv.lastfields[0], Double.parseDouble(cftv.lastfields[1]),
                Double.parseDouble(cftv.lastfields[2]));
        }
    }

    /**
     * Resolves a direction and lane pair to a channel number, and receives the station ID and
     * coordinates once the body is read.
     */
    static interface GetChannelID {

        int get(ChannelDirEnum dir, ChannelLaneData lane);

        void setStationInfo(String stationID, double lat, double lng);
    }

    /**
     * For Loading entire file at one time.
     */
    static class LoadVehicleFromCallback implements Predicate<VehicleRec>, GetChannelID {

        final RawTrafficData rtd;
        /**
         * Becomes true once any vehicle has a length above zero and never goes back to false.
         */
        private boolean hasLength = false;

        LoadVehicleFromCallback() {
            rtd = new RawTrafficData();
            WKClassificationSystemName._austroads94.set(rtd.header.T);
            rtd.header.VV.addField(VehicleFieldsEnum.vehicleid);
            rtd.header.VV.addField(VehicleFieldsEnum.speed);
            rtd.header.VV.addField(VehicleFieldsEnum.vclass);
            rtd.header.VV.addField(VehicleFieldsEnum.naxles);
            rtd.header.VV.addField(VehicleFieldsEnum.ngroups);
            rtd.header.VV.addField(VehicleFieldsEnum.esal);
            rtd.header.VV.addField(VehicleFieldsEnum.idtag);

            rtd.header.VA.addField(AxleFieldsEnum.aspace);
            rtd.header.VA.addField(AxleFieldsEnum.amass);
        }

        /**
         * Always returns true, so this receiver never ends loadBody early.
         */
        @Override
        public boolean test(VehicleRec obs) {
            if (obs.lengthMeters > 0) {
                hasLength = true;
            }
            rtd.addObservation(obs);
            return true;
        }

        @Override
        public int get(ChannelDirEnum dirTo, ChannelLaneData lane) {
            ChannelData cd = rtd.header.S.getChannel(dirTo.getOppositeDir(), dirTo, lane);
            if (cd == null) {
                cd = rtd.header.S.addChannel(rtd.header.S.getNumberOfChannels() + 1, dirTo.getCode(), lane.getCode());
                cd.from.setDir(dirTo.getOppositeDir());
            }
            return cd.getChannelID();
        }

        @Override
        public void setStationInfo(String stationID, double lat, double lng) {
            // Stored in upper case, so "ab12" becomes "AB12".
            rtd.header.S.SI.set(stationID.toUpperCase());
            rtd.header.S.SG.setLatLng(new double[]{lat, lng});
        }
    }

    /**
     * Exact, case-sensitive match on full direction names. Any other text, including "north" or
     * "N", maps to undefined.
     */
    static class ParseDirection implements Function<String, ChannelDirEnum> {

        @Override
        public ChannelDirEnum apply(String direction) {
            if (direction.equals("North")) {
                return ChannelDirEnum.n;
            }
            if (direction.equals("East")) {
                return ChannelDirEnum.e;
            }
            if (direction.equals("South")) {
                return ChannelDirEnum.s;
            }
            if (direction.equals("West")) {
                return ChannelDirEnum.w;
            }
            return ChannelDirEnum.undefined;
        }
    }

    /**
     * Reads fields by fixed position. 3 is the lane code, 5 the direction, 6 and 7 the date and
     * time, and 9 the vehicle ID. 10 and 12 are classes, 14 speed, 15 length, 20 and 21 axle and
     * group counts, and 22 ESAL. 25 to 39 hold axle spacings and 40 to 55 hold axle masses.
     */
    static class ConvertFieldsToVehicle implements Predicate<String[]> {

        final Predicate<VehicleRec> receiver;
        final GetChannelID channelIdSource;

        ConvertFieldsToVehicle(GetChannelID channelIdSource, Predicate<VehicleRec> r) {
            this.channelIdSource = channelIdSource;
            receiver = r;
        }
        private final TrimQuotes trimQuotes = new TrimQuotes();
        /**
         * Read by parse after loadBody returns, to set station info.
         */
        private String[] lastfields; // always keep track of last read value

        @Override
        public boolean test(String[] fields) {
            ChannelLaneData lane = ChannelLaneData.fromCode(Integer.parseInt(fields[3]));
            ChannelDirEnum dirTo = parseDirection.apply(fields[5]);
            lastfields = fields;

            VehicleRec vehRec = parseFields(fields);
            // The channel is resolved after the fields are parsed, so a line that fails parsing
            // creates no channel.
            vehRec.channelID = channelIdSource.get(dirTo, lane);
            return receiver.test(vehRec);
        }

        private VehicleRec parseFields(String[] fields) {
            // Date and time are unquoted and joined with one space before parsing.
            long dateTime = RawFmtUtils.parseUniversalDateTime23(trimQuotes.apply(fields[6]) + ' ' + trimQuotes.apply(fields[7]));
            VehicleRec vehRec = VehicleRec.createNoTZ(0, dateTime);
            vehRec.id = Long.parseLong(fields[9]);

            // <tcc_name> term, assume Bureau of Traffic Classification Value
            vehRec.setTCValue(Integer.parseInt(fields[10]));
            vehRec.otherClassifications.vclassType[1] = Integer.parseInt(fields[12]); // class_fhwa
            // ignore 13 class_hrl, another value
            vehRec.speedKph = Double.parseDouble(fields[14]);
            vehRec.lengthMeters = Double.parseDouble(fields[15]);
            // ignore 16 rear group, 17 rear air, 18 rear drive axle, 19 static
            vehRec.naxles = Integer.parseInt(fields[20]);
            vehRec.ngroups = Integer.parseInt(fields[21]);
            vehRec.esal = Double.parseDouble(fields[22]);
            // Axle records are created for every counted axle, but only the first sixteen receive
            // values; any beyond that keep their defaults.
            vehRec.addAxles(vehRec.naxles);
            int NAXLES = vehRec.naxles;
            if (NAXLES > 16) {
                NAXLES = 16; // only parse the first 16 axles
            }
            // For axle index i, mass is read from field 40+i and spacing from field 24+i. For
            // example, i=3 reads mass from field 43 and spacing from field 27, and the first
            // axle's spacing is never set.
            for (int i = 0; i < NAXLES; ++i) {
                AxleRec axle = vehRec.axles.get(i);
                axle.amassKg = Double.parseDouble(fields[40 + i]);
                if (i > 0) { // note axle space starts with 2nd axle group, so zero = undefined
                    axle.aspaceMeters = Double.parseDouble(fields[24 + i]);
                }
            }
            return vehRec;

        }
        private ParseDirection parseDirection = new ParseDirection();

    } // ConvertFieldsToVehicle

    /**
     * Returns how many lines were passed to the receiver, including one it rejected. The flag is
     * handed to the splitter: the day split passes true and the decode path passes false. The
     * first body line is always processed, but reading stops at a later line shorter than two
     * characters. So with lines "a,b", "c,d", "", "e,f" it returns 2 and "e,f" is never reached.
     */
    public static int loadBody(LineNumberReader lnr, boolean addQuotesToFields, Predicate<String[]> receiver) throws IOException {
        int lineID = 0;
        SplitDelimWithQuotes splitter = new SplitDelimWithQuotes();
        splitter.addQuotesToFields = addQuotesToFields;
        String line = lnr.readLine();
        String[] fields = null;
        while (line != null) {
            ++lineID;
            fields = splitter.apply(line);
            if (!receiver.test(fields)) {
                break;
            }
            line = lnr.readLine();
            // stop at the first (near) empty line
            if (line != null && line.length() < 2) {
                break;
            }
        }
        return lineID;
    }

    /**
     * When a value starts with a double quote, the first and last characters are both removed
     * without checking the last one. Empty strings come back unchanged.
     */
    static class TrimQuotes implements UnaryOperator<String> {

        @Override
        public String apply(String value) {
            if (value.length() == 0) {
                return value;
            }
            if (value.charAt(0) == '"') {
                return value.substring(1, value.length() - 1);
            }
            return value;
        }
    }

    /**
     * The source header line is kept and copied into each new output file. The splitter is closed
     * in the finally block so that the last open writer is flushed.
     */
    public static void splitFileIntoDays(File f, File outDir, boolean separateYears, TfSNSWExportWIMField addFinalField_KLUDGE) throws IOException {
        LineNumberReader lnr = new LineNumberReader(new FileReader(f));
        String headerLine = lnr.readLine();
        DaySplitter daySplitter = new DaySplitter(outDir, separateYears, headerLine, ',', addFinalField_KLUDGE);
        try {
            TfSNSWExportWIMDecoder.loadBody(lnr, true, daySplitter);
        } finally {
            lnr.close();
            daySplitter.close();
        }
    }

    /**
     * Keeps one writer open at a time and switches it whenever the station and day file name
     * changes. Because files are opened in append mode, input that goes back and forth between
     * stations or days reopens files and adds rows without losing earlier ones.
     */
    static class DaySplitter implements Predicate<String[]>, Closeable {

        final TrimQuotes trimQuotes = new TrimQuotes();
        private PrintWriter currentPW;
        private File currentFile;
        private final String headerLine;
        private final char DELIM;
        private final SimpleDateFormat dateFormat;
        private final File outputRoot;
        private final boolean separateYears;
        private final TfSNSWExportWIMField addFinalField_KLUDGE;

        public DaySplitter(File outDir, boolean separateYears, String headerLineStr, char DELIM, TfSNSWExportWIMField addFinalField) {
            // mkdir creates only the last folder level. The placeholder file name can never equal
            // a station and day name, so the first record always opens a real file.
            outDir.mkdir();
            this.separateYears = separateYears;
            dateFormat = RawFmtUtils.simpleDateFormat("yyyyMMdd");
            this.DELIM = DELIM;
            outputRoot = outDir;
            currentFile = new File(outputRoot, "_ignored_.csv");
            // The extra column is added only when the header does not already name it. It is
            // appended right after a trailing delimiter, or after a new delimiter otherwise, so
            // "a,b" with the field X becomes "a,b,X".
            if (addFinalField != null && !headerLineStr.contains(addFinalField.name())) {
                addFinalField_KLUDGE = addFinalField;
                if (headerLineStr.endsWith(Character.toString(DELIM))) {
                    headerLine = headerLineStr + addFinalField.name();
                } else {
                    headerLine = headerLineStr + DELIM + addFinalField.name();
                }
            } else {
                addFinalField_KLUDGE = null;
                headerLine = headerLineStr;
            }
        }

        private String getFilename(String stationID, long date) {
            // Quotes are stripped and the ID upper-cased, so a station "ab12" yields "AB12_"
            // followed by the eight-digit day and ".csv".
            StringBuilder result = new StringBuilder(stationID.replace("\"", "").toUpperCase());
            result.append('_');
            result.append(dateFormat.format(date));
            result.append(".csv");
            return result.toString();
        }

        private File getOutputDir(int year) {
            if (separateYears) {
                return new File(outputRoot, Integer.toString(year));
            }
            return outputRoot;
        }

        private PrintWriter getPW(String stationID, long time) throws Exception {
            long date = RawFmtUtils.trimDay(time).getTimeInMillis();
            int year = RawFmtUtils.getYear(time);
            final File outDir = getOutputDir(year);
            final String incomingDataName = getFilename(stationID, date);

            // File names are compared case-insensitively, matching the upper-casing in
            // getFilename.
            if (!incomingDataName.equalsIgnoreCase(currentFile.getName())) { // switch to another station/day file

                final File nextFile = new File(outDir, incomingDataName);
                final File nextParent = nextFile.getCanonicalFile().getParentFile();
                // A station ID containing a path separator or ".." would resolve outside the
                // target folder; that line is rejected with an IOException.
                if (nextParent == null || !nextParent.equals(outDir.getCanonicalFile())) {
                    throw new IOException("Station ID does not form a file name within the output folder: " + stationID);
                }
                close();
                // Needed when years are split, because each year folder is created only on first
                // use.
                outDir.mkdir();
                currentFile = nextFile;
                currentPW = new PrintWriter(new FileWriter(currentFile, true));
                // The header is written only into new or empty files, so appending to an existing
                // file does not repeat it.
                if (currentFile.length() == 0) {
                    currentPW.println(headerLine);
                }
            }
            return currentPW;
        }

        /**
         * Field 4 is overwritten in the caller's array with an empty quoted value. Every field is
         * followed by the delimiter, so rows end with one, and when the extra column is active the
         * blank quoted value fills that last slot. Null fields are written as empty. Any failure
         * is rethrown unchecked and ends loadBody.
         */
        @Override
        public boolean test(String[] fields) {
            final String BLANK_QUOTED = "\"\"";
            fields[4] = BLANK_QUOTED; // blank out field 4 before writing

            long dateTime = RawFmtUtils.parseUniversalDateTime23(trimQuotes.apply(fields[6]) + ' ' + trimQuotes.apply(fields[7]));
            try {
                PrintWriter out = getPW(fields[0], dateTime);
                for (String field : fields) {
                    if (field != null) {
                        out.print(field);
                    }
                    out.print(DELIM);
                }
                if (addFinalField_KLUDGE != null) {
                    out.print(BLANK_QUOTED);
                }
                out.println();
                return true;
            } catch (Exception ee) {
                throw new RuntimeException(ee);
            }
        }

        @Override
        public void close() {
            if (currentPW != null) {
                currentPW.close();
            }
        }
    }

}

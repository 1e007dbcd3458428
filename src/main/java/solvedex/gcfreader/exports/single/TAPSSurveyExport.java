/*
 * Builds an xlsx survey report by handing GCFileExporter a pipe-delimited parameter string made of
 * the template's absolute path followed by the export options. getParamsOptions lists the user
 * parameters, taking their defaults from a fresh options object. canExport turns away data whose
 * header has no speed field. doExport fills the options from defaults, the project's client name,
 * the user parameters and, if enabled, the project timeframes. It then resolves the template,
 * attaches a vehicle filter and runs the converter. The nested options class keeps the settings
 * and writes them out in a fixed field order.
 */
package solvedex.gcfreader.exports.single;

import solvedex.formats.reports.algorithms.MinMaxDouble;
import solvedex.gcconvert.GCFileExporter;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Export traffic data to a TAPS survey report built from an xlsx template.
 *
 */
public class TAPSSurveyExport extends GCFM_SingleFileExport {

    @Override
    public String getId() {
        return "taps_excel_xlsx";
    }
    
    @Override
    public String getDescription() {
        return "TAPS Survey Report";
    }

    @Override
    public String getOrigin() {
        return WKExportOriginEnum.SOLVEDEX.name();
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.xlsx.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.trafficreport;
    }

    @Override
    public String getDefaultTemplateFilename() {
        return "RJTReport.xlsx";
    }
    
    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        // A fresh options object supplies the defaults shown to the user, so they follow the field
        // initializers: speed 0 to 250, headway 4000 msecs, speed filter all.
        final TAPSSurveyExportInputs inputs = new TAPSSurveyExportInputs();
        final List<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
        result.add(new FileExportContextUserParam.FileExportParam("template", String.class, "Template name", null));
        result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("partialdays", "Use partial days", null, null, inputs.partialdays));
        result.add(new FileExportContextUserParam.FileExportParam("minspeed", Double.class, "Minimum speed (kph)", inputs.speed.min));
        result.add(new FileExportContextUserParam.FileExportParam("maxspeed", Double.class, "Maximum speed (kph)", inputs.speed.max));
        result.add(FileExportContextUserParam.FileExportParam.createAsEnum("speedfilter", "Filter to include vehicles in speed computations", SpeedFilterEnum.values(), inputs.speedFilter));        
        // The "maxheadway" parameter defaults to MIN_HEADWAY_MSECS, and doInitFromUserParams reads
        // it back into that same field.
        result.add(new FileExportContextUserParam.FileExportParam("maxheadway", Integer.class, "Maximum headway (msecs)", inputs.MIN_HEADWAY_MSECS));
        result.add(FileExportContextUserParam.FileExportParam.createAsString("startdate", "Start date yyyy-MM-dd", null));
        result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("usetimeframes", "Use project time frames", null, null, inputs.useTimeframes()));        
        return result;
    }
    
    @Override
    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
        // Without speed in the header's VV fields, the data is rejected with code 122; returning
        // null means the data can be exported.
        if (!data.header().VV.contains(VehicleFieldsEnum.speed)) {
            return createCannotExportData(data, 122, data.header());
        }
        return null;
    }    
    
    @Override
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
       
        final GCFileExporter converter = new GCFileExporter(null, this.getId(), toDir, null);
        final TAPSSurveyExportInputs inputs = new TAPSSurveyExportInputs();
       
        // Defaults are set before initFromUserParams so that user values, such as "clientname",
        // replace them instead of being overwritten.
        inputs.setTemplate(this.getDefaultTemplateFilename());
        inputs.clientName = Nullifier.notNull(super.getContext().getProject().client.getName()).toString();
        inputs.initFromUserParams(this.getUserParam());
        
        // Timeframes are loaded only when enabled; createVehicleFilter later reads them through
        // getTimeframesAsVehicleFilter.
        if (inputs.useTimeframes()) {
            inputs.timeframes = super.getContext().getProjectTimeframes();
        }
        final File RJTReport = super.getContext().getTemplateFile(inputs.getTemplate());
        assertTemplateFound(RJTReport);
        // With client project ID "P1", this gives
        // "/t/RJTReport.xlsx|true|0.0|250.0|10|4000|Client|positive|all|P1"; the path always comes
        // first, then the fields in toDelimString order.
        final String userParam = RJTReport.getAbsolutePath() + "|" + inputs.toDelimString("|");
        // Can be null when no start date was given and timeframes are off.
        converter.vehicleFilter = createVehicleFilter(inputs);
        return converter.exec(data, userParam);
    }
    
    private Predicate<VehicleRec> createVehicleFilter(TAPSSurveyExportInputs inputs) {
        Predicate<VehicleRec> dateRangeFilter = null;
        // A startDate of 0 means the "startdate" parameter was absent or failed to parse, so no
        // date filter is made; 36500 is passed to setDays as the second argument.
        if (inputs.startDate != 0) {
            VehicleFilterFactory.TestDateRange dateFilter = new VehicleFilterFactory.TestDateRange();
            dateFilter.setDays(inputs.startDate, 36500);
            dateRangeFilter = dateFilter;
        }
        // There are four outcomes: neither filter gives null, one filter returns just that filter,
        // and both are joined with and() so a vehicle must pass each.
        if (!inputs.useTimeframes()) {
            return dateRangeFilter;
        }
        final Predicate<VehicleRec> timeframeFilter = inputs.getTimeframesAsVehicleFilter();
        if (dateRangeFilter == null) {
            return timeframeFilter;
        }
        return dateRangeFilter.and(timeframeFilter);
    } 
    
    public static class TAPSSurveyExportInputs extends ExportOptions {
        
        boolean partialdays = true; 

        @Override
        public String toString() {
            return toDelimString("|");
        }   

        /**
         * Field order is partialdays, min speed, max speed, SPEED_BIN, MIN_HEADWAY_MSECS, client
         * name, treatUnknownChannelDir, speedFilter, clientProjectID; the enums are written by
         * name, not by ordinal.
         */
        public String toDelimString(String DELIM) {
            return partialdays + DELIM + speed.min + DELIM + speed.max + DELIM +  SPEED_BIN + DELIM + MIN_HEADWAY_MSECS + DELIM + Nullifier.notNull(clientName)
                    + DELIM + treatUnknownChannelDir.name()
                    + DELIM + speedFilter.name()
                    + DELIM + Nullifier.notNull(clientProjectID);
        }

        TreatUnknownChannelDir treatUnknownChannelDir = TreatUnknownChannelDir.positive;
        
        /**
         * Final and created in the constructor; doInitFromUserParams changes its min and max in
         * place.
         */
        final MinMaxDouble speed;

        public TAPSSurveyExportInputs() {
            speed = new MinMaxDouble(0D, 250D);
        }

        SpeedFilterEnum speedFilter = SpeedFilterEnum.all;

        /**
         * Accepts an ordinal or a name: "1" gives qcpass through values()[1], and "qcpass" goes
         * through valueOf. An ordinal past the end throws ArrayIndexOutOfBoundsException, and an
         * unknown name throws IllegalArgumentException.
         */
        private void setSpeedFilter(String value) {
            if (value == null) {
                return;
            }
            int ordinal = -1;
            // A non-numeric value leaves ordinal at -1, which sends it on to the name lookup.
            try { ordinal = Integer.parseInt(value); } catch (Exception e) { }
            if (ordinal > -1) {
                speedFilter = SpeedFilterEnum.values()[ordinal];
                return;
            }
            speedFilter = SpeedFilterEnum.valueOf(value);
        }

        /**
         * SPEED_BIN is not read from user parameters here, so it keeps the value 10.
         */
        int SPEED_BIN = 10;
        int MIN_HEADWAY_MSECS = 4000;

        String clientName;
        String clientProjectID;
        
        long startDate;

        @Override
        public void doInitFromUserParams(FileExportContextUserParam userParam) {
            
            // Each getter is given the current field as its default, so a parameter that is absent
            // leaves the earlier value in place.
            partialdays = userParam.getSwitch("partialdays", this.partialdays);
            
            speed.min = userParam.getNamedValue("minspeed", this.speed.min);
            speed.max = userParam.getNamedValue("maxspeed", this.speed.max);
            setSpeedFilter(userParam.getNamedValue("speedfilter", this.speedFilter.name()));
            MIN_HEADWAY_MSECS = userParam.getNamedValue("maxheadway", this.MIN_HEADWAY_MSECS);
            clientName = userParam.getNamedValue("clientname", this.clientName);
            clientProjectID = userParam.getNamedValue("clientprojectid", this.clientProjectID);
            // Any parse failure is swallowed and leaves startDate as it was, 0 unless already set,
            // which turns the date filter off.
            try { startDate = RawFmtUtils.parseUniversalDateTime23(userParam.getNamedValue("startdate")); }  catch (Exception e) { }
        }
    }
    
    public static enum TreatUnknownChannelDir {
        none, error, negative, positive;
    }
    
    public static enum SpeedFilterEnum {
        all, 
        qcpass
    }
}

/*
 * Lists the SVG export presets offered by the conversion screen, each tagged as available for
 * metric use, for US customary use, or for both. Each constant builds its own filter string and
 * passes it to `newSVGExporter`. That method adds the item's lockout, delay, spacing and
 * hour-filter settings and asks the project for an exporter. `USC()` and `metric()` pick the
 * entries for each unit mode, and `export` runs the chosen preset against the item's file.
 */
package solvedex.filemanager.d2v;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.GCFReaderExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum ExportSVGEnum {

    /**
     * Adds no vehicle filter and requests the kph matrix spread over more than one page.
     */
    all(true,true, "All") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        return newSVGExporter(item, p, "printsvgmatrix=kph useonepage=false");
    }},

    /**
     * Paired with `first_500mph`, which differs only in matrix unit and in which unit mode shows
     * it.
     */
    first_500kph(true, false, "First 500") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        return newSVGExporter(item, p, "filter=firstvehicles filterparam=500 printsvgmatrix=kph");
    }},
    first_500mph(false, true, "First 500") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        return newSVGExporter(item, p, "filter=firstvehicles filterparam=500 printsvgmatrix=mph");
    }},

    four_axle(true, true, "4-Axle") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        return newSVGExporter(item, p, "filter=axlesequal filterparam=4");
    }},
    five_axle(true, true, "5-Axle") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        return newSVGExporter(item, p, "filter=axlesequal filterparam=5");
    }},
    six_axle(true, true, "6-Axle") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        return newSVGExporter(item, p, "filter=axlesequal filterparam=6");
    }},
    more_than_6_axles(true, true, "7+ Axles") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        return newSVGExporter(item, p, "filter=axlesabove filterparam=6");
    }},

    /**
     * Speed filter values are written in kph for both unit modes; the mph entries carry a kph
     * equivalent of their label.
     */
    speed_gt_110kph(true, false, "Speed > 110 kph") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        final int kph = 110;
        return newSVGExporter(item, p, "filter=speedabove filterparam=" + kph);
    }},
    speed_gt_80mph(false, true, "Speed > 80 mph") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        // 80 mph × 1.60934 gives 128.7472 kph. Concatenating a double writes it with
        // `Double.toString`.
        final double kph = 128.7472;
        return newSVGExporter(item, p, "filter=speedabove filterparam=" + kph);
    }},
    speed_lt_10kph(true, false, "Speed < 10 kph") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        final int kph = 10;
        return newSVGExporter(item, p, "filter=speedbelow filterparam=" + kph);
    }},
    speed_lt_5mph(false, true, "Speed < 5 mph") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        // 5 mph × 1.60934 gives about 8.0467 kph.
        final double kph = 8.0467;
        return newSVGExporter(item, p, "filter=speedbelow filterparam=" + kph);
    }},

    /**
     * Wheelbase filter values are in metres; the feet entries below carry converted metre values.
     */
    wbase_lt_500mm(true, false,  "Wheelbase < 0.5m") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        final double mt = 0.5;
        return newSVGExporter(item, p, "filter=wbasebelow filterparam=" + mt);
    }},
    wbase_lt_2ft(false, true, "Wheelbase < 2ft") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        // 2 ft × 0.3048 = 0.6096 m.
        final double mt = 0.6096;
        return newSVGExporter(item, p, "filter=wbasebelow filterparam=" + mt);
    }},

    two_axle_gt_4m(true, false, "2-Axle, Wbase > 4m") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        final double mt = 4.0;
        return newSVGExporter(item, p,"filter=twoaxlewbaseabove filterparam=" + mt);
    }},
    two_axle_gt_14ft(false,true, "2-Axle, Wbase > 14ft") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        final double mt = 4.2672;
        // 14 ft × 0.3048 = 4.2672 m.
        return newSVGExporter(item, p, "filter=twoaxlewbaseabove filterparam=" + mt);
    }},
    two_axle_gt_3_2_4_0m(true,false, "2-Axle, 3.2m <= Wbase < 4m") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        // The between filter takes a comma-separated pair, lower bound first, as one parameter.
        final String mt = "3.2,4.0";
        return newSVGExporter(item, p, "filter=twoaxlewbasebetween filterparam=" + mt);
    }},
    two_axle_missed_sensor(true,true,"2-Axle, Missed One Sensor") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        // This filter needs no `filterparam`.
        return newSVGExporter(item, p, "filter=twoaxlemissedhose");
    }},
    three_axle_first_lt_3_2m(true, false, "3-Axle, Axle1 < 3.2m") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        final double mt = 3.2;
        return newSVGExporter(item, p, "filter=threeaxlefirstbelow filterparam=" + mt);
    }},

    three_axle_first_lt_10ft(true,false,"3-Axle, Axle1 < 10ft") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        final double mt = 0.9753600000000001;
        return newSVGExporter(item, p,"filter=threeaxlefirstbelow filterparam=" + mt);
    }},

    six_axle_lt_10m(true, false, "6-Axle, Wbase < 10m") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        final double mt = 10.0;
        return newSVGExporter(item, p, "filter=sixaxlewbasebelow filterparam=" + mt);
    }},

    six_axle_lt_35ft(false, true, "6-Axle, Wbase < 35ft") { @Override public GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        // 35 ft × 0.3048 gives this value; the trailing digits come from floating-point
        // multiplication and are written out in full.
        final double mt = 10.668000000000001;
        return newSVGExporter(item, p, "filter=sixaxlewbasebelow filterparam=" + mt);
    }},

    ;

    /**
     * `desc` is what the combo box shows, through `toString`. `metric` and `USC` decide which
     * lists include the entry.
     */
    public final String desc;
    public final boolean metric;
    public final boolean USC;

    /**
     * Builds a space-separated key=value string that begins with "format=svg " and ends with the
     * item's detection settings. For example, `four_axle` yields "format=svg filter=axlesequal
     * filterparam=4 a_lockout=… b_lockout=…". A null filter leaves a double space before
     * `a_lockout`.
     */
    protected GCFReaderExporter newSVGExporter(CurrentDet2VehFile item, GCFileManagerCurrentProject p, String filter) throws Exception {
        StringBuilder userParam = new StringBuilder("format=svg ");
        if (filter!=null) userParam.append(filter);

        userParam.append(" a_lockout=" + item.getALockout());
        userParam.append(" b_lockout=" + item.getBLockout());
        // Signal delays are optional and are left out entirely when unset, rather than being
        // written as null.
        if (item.getADelay()!=null)
            userParam.append(" a_signaldelay=" + item.getADelay());
        if (item.getBDelay()!=null)
            userParam.append(" b_signaldelay=" + item.getBDelay());
        userParam.append(" sensorspacing=" + item.getDetectorSpacing());
        userParam.append(" minaxlespacing=" + item.getMinAxleSpacing());
        userParam.append(" maxaxlespacing=" + item.getMaxAxleSpacing());
        userParam.append(" max2axlewheelbase=" + item.getMax2AxleWheelbase());

        // The start hour and duration are added only when an hour window is set on the item's trim
        // options.
        if (item.opts.trimInformation.filterHours.isSet()) {
            userParam.append(" filterhours_start=" + item.opts.trimInformation.filterHours.getStartHour());
            userParam.append(" filterhours_duration=" + item.opts.trimInformation.filterHours.getDuration());
        }

        // The built parameter string is the only per-preset input passed to the project's exporter
        // factory.
        return p.newExporter("csv_abhits", userParam.toString(), "csv_abhits");

    }

    /**
     * Keeps entries with the USC flag in declaration order, in an array sized exactly to the match
     * count; an entry flagged for both modes appears in both lists.
     */
    protected static ExportSVGEnum[] USC() {
        List<ExportSVGEnum> list = new ArrayList<>();
        for (ExportSVGEnum s : ExportSVGEnum.values())
            if (s.USC) list.add(s);
        ExportSVGEnum[] result = new ExportSVGEnum[list.size()];
        list.toArray(result);
        return result;
    }
    /**
     * Same selection as `USC()`, but keyed on the metric flag.
     */
    protected static ExportSVGEnum[] metric() {
        List<ExportSVGEnum> list = new ArrayList<>();
        for (ExportSVGEnum s : ExportSVGEnum.values())
            if (s.metric) list.add(s);
        ExportSVGEnum[] result = new ExportSVGEnum[list.size()];
        list.toArray(result);
        return result;
    }

    ExportSVGEnum(boolean metric, boolean USCustomary, String desc) {
        this.desc = desc;
        this.metric = metric;
        this.USC = USCustomary;
    }

    @Override
    public String toString() {
        return desc;
    }

    /**
     * Each constant supplies its own body, usually one `newSVGExporter` call with its filter text.
     */
    public abstract GCFReaderExporter getExport(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception;

    /**
     * Final, so every preset exports the same way: it builds the exporter and then writes the
     * output for the item's file name.
     */
    public final File export(CurrentDet2VehFile item, GCFileManagerCurrentProject p) throws Exception {
        GCFReaderExporter exporter = getExport(item, p);
        return exporter.exportBoundFile(item.getFilename());
    }
}

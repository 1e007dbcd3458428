/*
 * Turns template tags from the Golden Plains traffic summary templates into values. getCategory
 * picks a constant from the prefix of the tag's extra data. toCommonTagData splits that text into
 * a field name and an optional "f" format. getValue on the same constant then resolves the name
 * against one of five sources: report fragments, organization properties, header fields, product
 * fields or project fields. getValue reads the report data and context that
 * GoldenPlainsTrafficSummaryReport has already computed and filled.
 */
package solvedex.gcfreader.extensions.goldenplains;

import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.filemanager.htmltemplates.CommonTagData;
import solvedex.filemanager.htmltemplates.GCFProductField;
import solvedex.filemanager.htmltemplates.GCFProjectField;
import solvedex.gcftags.HeaderField;
import solvedex.gcftags.HeaderFieldFactory;

/**
 * Represents the categories of tags used in the Golden Plains Traffic
 * Summary Export templates.
 */
public enum GPTagCategoryEnum {
    /**
     * A section of the traffic summary report.
     */

    /* groups
     * 0 - whole text
     * 1 - tag name eg GPGraph
     * 2 - attribute name eg ReportDate
     *
     * --- Definitions
     * report  "_" ReportDataEnum [tag_properties]
     * // tag properties "HEIGHT280"  "_" "WIDTH600"
     */
    report {
        @Override
        public Object getValue(CommonTagData ctd, GoldenPlainsTrafficSummaryReportData reportData,
                    GoldenPlainsTrafficSummaryReport.GoldenPlainsTrafficSummaryReport_Context context) {
            // The tag name must equal a fragment name exactly. The fragment builds its value from
            // the computed report data and the context.
            GoldenPlainsTrafficSummaryReportData_FragmentEnum e = GoldenPlainsTrafficSummaryReportData_FragmentEnum
                    .valueOf(ctd.name);
            return e.getData(reportData, context);
        }
    },
    /** Client or Organization included for standard GCF tags */
    client {
        @Override
        public Object getValue(CommonTagData ctd, GoldenPlainsTrafficSummaryReportData reportData,
                    GoldenPlainsTrafficSummaryReport.GoldenPlainsTrafficSummaryReport_Context context) {
            // Reads the name from the organization properties copied into the context. A key that
            // is not present yields null.
            return context.clientProps.getProperty(ctd.name);
        }
    },
    /** header fields tags */
    // $<GP_gcfhead_Temperature f=".0">
    gcfhead {
        @Override
        public Object getValue(CommonTagData ctd, GoldenPlainsTrafficSummaryReportData reportData,
                    GoldenPlainsTrafficSummaryReport.GoldenPlainsTrafficSummaryReport_Context context) {
            // The factory gets the field name and the optional "f" format. If it returns null for
            // a name it does not know, the tag resolves to null instead of failing.
            HeaderField hf = HeaderFieldFactory.createField(ctd.name, ctd.format);
            if (hf == null) {
                return null;
            }
            return hf.apply(reportData.header);
        }

        @Override
        protected CommonTagData toCommonTagData(TaggedFile.TagData tagData) {
            CommonTagData result = new CommonTagData();
            // Header tags carry their field name in an "attribute" XML attribute, not after the
            // prefix, so this replaces the default split.
            result.name = tagData.getExtraDataAsXMLAttr("attribute");
            result.format = tagData.getExtraDataAsXMLAttr("f");
            return result;
        }
    },
    /**
     * @see {@link GCFProductField}
     */
    product {
        @Override
        public Object getValue(CommonTagData ctd, GoldenPlainsTrafficSummaryReportData reportData,
                    GoldenPlainsTrafficSummaryReport.GoldenPlainsTrafficSummaryReport_Context context) {
            // The name is matched against the product fields, and the tag's format is handed to
            // the field.
            GCFProductField e = GCFProductField.valueOf(ctd.name);
            return e.getData(ctd.format);
        }
    },
    /** Project properties */
    project {
        @Override
        public Object getValue(CommonTagData ctd, GoldenPlainsTrafficSummaryReportData reportData,
                    GoldenPlainsTrafficSummaryReport.GoldenPlainsTrafficSummaryReport_Context context) {
            // The project value is turned into text, and a null result stays null.
            Object result = GCFProjectField.getValue(ctd.name, context.project, null);
            return result != null ? result.toString() : null;
        }
    }; // end of enum definitions

    public abstract Object getValue(CommonTagData ctd, GoldenPlainsTrafficSummaryReportData reportData,
            GoldenPlainsTrafficSummaryReport.GoldenPlainsTrafficSummaryReport_Context context);

    protected CommonTagData toCommonTagData(TaggedFile.TagData tagData) {
        CommonTagData ctd = new CommonTagData();
        // Skips the constant name and its underscore. For "report_ReportDate HEIGHT280" the offset
        // is 7 and the next space is at 17, so the name is "ReportDate". With no space, the rest
        // of the text is the name.
        final int NAME_LENGTH = name().length() + 1;
        int pos = tagData.extraData.indexOf(' ', NAME_LENGTH);
        ctd.name = (pos > -1) ? tagData.extraData.substring(NAME_LENGTH, pos) : tagData.extraData.substring(NAME_LENGTH);
        ctd.format = tagData.getExtraDataAsXMLAttr("f");
        return ctd;
    }

    public static GPTagCategoryEnum getCategory(TaggedFile.TagData tagData) {
        for (GPTagCategoryEnum t : values()) {
            // Constants are tried in declaration order, and each needs an underscore after its
            // name, so "project_Name" matches project.
            if (tagData.extraData.startsWith(t.name() + "_")) {
                return t;
            }
        }
        // Text that starts with the gcfhead name but has no underscore after it still maps to
        // gcfhead. Anything else returns null.
        if (tagData.extraData.startsWith(gcfhead.name())) {
            return gcfhead;
        }
        return null;
    }
}

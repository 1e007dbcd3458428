/*
 * Resolves template tags that are not statistics into values. Each enum constant reads XML
 * attributes from a tag's extra data and returns a survey date, a context attribute, a page name,
 * or a product, project or header field. product, project and gcfhead pass their attribute and
 * format through getConvertedVariable, and TIMEKEEPER passes only its format, so context variables
 * can be substituted before use. CONTEXT writes to the shared report context when a value
 * attribute is present, so a later read of the same name in the same report returns it.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.filemanager.countbooks.export.html.TaggedFile;
import solvedex.filemanager.htmltemplates.GCFProductField;
import solvedex.filemanager.htmltemplates.GCFProjectField;
import solvedex.gcftags.HeaderField;
import solvedex.gcftags.HeaderFieldFactory;
import solvedex.traffic.formats.RawFmtUtils;

public enum MicroStatNonStatisticalTag {
    TIMEKEEPER {
        @Override
        public Object convert(TaggedFile.TagData tagData, MicroStatTagReader moo) {
            // The attribute is read raw, not converted: a D prefix selects a survey day and W the
            // first survey day of a week, the rest being the index, e.g. "D2" asks the timekeeper
            // for survey day 2; any other prefix yields null.
            String attribute = tagData.getExtraDataAsXMLAttr("attribute");
            String f = getConvertedVariable("f", tagData, moo);

            if (attribute.startsWith("D")) {
                // Integer.parseInt throws NumberFormatException when the text after the prefix is
                // not an integer; without f the result is epoch milliseconds, with f a formatted
                // date string.
                long result = moo.report.getTimekeeper().getSurveyDay(Integer.parseInt(attribute.substring(1))).getTime();
                if (f != null)
                    return RawFmtUtils.simpleDateFormat(f).format(result);
                return result;
            } else if (attribute.startsWith("W")) {
                long result = moo.report.getTimekeeper().getFirstSurveyDayOfWeek(Integer.parseInt(attribute.substring(1))).getTime();
                if (f != null)
                    return RawFmtUtils.simpleDateFormat(f).format(result);
                return result;
            } else return null;

        }


    },
    CONTEXT {
        @Override
        public Object convert(TaggedFile.TagData tagData, MicroStatTagReader moo) {
            String name = tagData.getExtraDataAsXMLAttr("attribute");
            String value = tagData.getExtraDataAsXMLAttr("value");
            // With a value attribute the tag acts as a setter and produces null; without one it
            // acts as a getter.
            if (value != null) {
                moo.report.getContext().setAttribute(name, value);
                return null;
            } else
                return moo.report.getContext().getAttribute(name);
        }


    },
    INCLUDE {
        @Override
        public Object convert(TaggedFile.TagData tagData, MicroStatTagReader moo) {
            // Only the page name is returned; loading or inserting the page is left to the caller.
            return tagData.getExtraDataAsXMLAttr("page");
        }


    },
    product {
        @Override
        public Object convert(TaggedFile.TagData tagData, MicroStatTagReader moo) {
            String attribute = getConvertedVariable("attribute", tagData, moo);
            String f = getConvertedVariable("f", tagData, moo);
            // Enum.valueOf throws IllegalArgumentException when the converted attribute matches no
            // GCFProductField constant name.
            GCFProductField field = GCFProductField.valueOf(attribute);
            return field.getData(f);
        }

    },
    project {
        @Override
        public Object convert(TaggedFile.TagData tagData, MicroStatTagReader moo) {
            String attribute = getConvertedVariable("attribute", tagData, moo);
            String f = getConvertedVariable("f", tagData, moo);
            return GCFProjectField.getValue(attribute, moo.factory.project, f);
        }

    },
    gcfhead {
        @Override
        public Object convert(TaggedFile.TagData tagData, MicroStatTagReader moo) {
            String attribute = getConvertedVariable("attribute", tagData, moo);
            String f = getConvertedVariable("f", tagData, moo);
            HeaderField field = HeaderFieldFactory.createField(attribute, f);
            // When the header field factory returns null the tag resolves to null instead of
            // throwing.
            return field != null ? field.apply(moo.report.getHeader()) : null;
        }

    };

    public abstract Object convert(TaggedFile.TagData tagData, MicroStatTagReader moo);

    /**
     * The raw attribute is passed to convertContextVariable as both arguments; what comes back for
     * a name that is not a variable, or for null, is decided there.
     */
    protected String getConvertedVariable(String name, TaggedFile.TagData tagData, MicroStatTagReader moo) {
        String f = tagData.getExtraDataAsXMLAttr(name);
        return moo.convertContextVariable(f, f);
    }
}

/*
 * Fills placeholder tags in an HTML template for the roadway-times page. Each constant pairs a
 * literal tag string with getContent, which builds its replacement from an
 * SVGTemporoGraphicalTimes: header field values from the traffic file header, the hour table, or a
 * script call that sets the initial image size and hour. SVGTemporoGraphicalTimes.print runs every
 * template line through replaceLine for each constant in declaration order.
 */
package solvedex.gcfreader.exports.svg;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.gcftags.HeaderField;
import solvedex.gcftags.HeaderFieldFactory;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRecFileIndex;

/**
 * This is like the HTML Microstats but you include 
 * the report elements like the site timespan date and location. 
 */
public enum STGHTMLTemplateElementsEnum {
    SI("<gcmicrostats:gcfhead attribute=\"SI\" />") {
        @Override
        public String getContent(SVGTemporoGraphicalTimes t) {
            return getMicrostatsHeaderFieldEnum("SI", null, t.ctx.header);
        }
    }, 
    SN("<gcmicrostats:gcfhead attribute=\"SN\" />") {
        @Override
        public String getContent(SVGTemporoGraphicalTimes t) {
            return getMicrostatsHeaderFieldEnum("SN", null, t.ctx.header);
        }
    }, 
    SL_description("<gcmicrostats:gcfhead attribute=\"SL_description\" />") {
        @Override
        public String getContent(SVGTemporoGraphicalTimes t) {
            // Unlike SI and SN, this reads the description subfield of the SL header field, so the
            // tag name and the field name differ.
            return getMicrostatsHeaderFieldEnum("SL", "description", t.ctx.header);
        }
    }, 
    result_table("<gcf:result_table />") {
        @Override
        public String getContent(SVGTemporoGraphicalTimes t) {
            StringBuilder result = new StringBuilder();
            // addTable returns the first hour cell ID, but only the HTML it writes into result is
            // used here.
            t.addTable(result);
            return result.toString();
        }
    }, 
    /** Special Code in the template to set the initial view to show the first hour 
     * from the file. 
     */
    result_jscript("<gcf:result_jscript />") {
        @Override
        public String getContent(SVGTemporoGraphicalTimes t) {
            StringBuilder result = new StringBuilder();
            result.append("<script>");
            String datetime = "null";
            VehicleRecFileIndex.VehicleRecFilePeriod firstPeriod = t.ctx.getFirstPeriod();
            if (firstPeriod != null) {
                // The first period's time is formatted as yyyy-MM-dd_HH and quoted as a JavaScript
                // string; with no first period the bare literal null is passed instead.
                datetime = "\"" + t.svgFilename.toDatetime(firstPeriod.getTime()) + "\"";
            }
            // Passes eight times the image width and four times its height; at 100 pixels per
            // minute over one hour the width is 3,600,000 / 600 = 6000, so 48000 is sent.
            result.append("initImg(" + (t.getImgWidthPx()*8)
                    + ", "+(t.getImgHeightPx()*4)+", 0, " + datetime + ");");
            result.append("</script>");
            return result.toString();
        }
    }, 
        ;
    private final String find;
    
    /**
     * Looks up the header field constant by name, creates it with the given subfield (null for
     * none), and applies it to the header to get the text.
     */
    protected String getMicrostatsHeaderFieldEnum(
                String headerFieldEnum, String subField, final RawTrafficDataHeader header
            ) {
        HeaderField f = HeaderFieldFactory.ToHeaderFieldEnum.valueOf(headerFieldEnum)
                .createField(subField, null);
        return f.apply(header);
    }
    STGHTMLTemplateElementsEnum(String find) {
        this.find = find;
    }
    
    /**
     * Only lines containing the tag are changed, and getContent runs only for those;
     * String.replace then substitutes every occurrence of the tag in that line.
     */
    public String replaceLine(SVGTemporoGraphicalTimes t, String line) {
        int pos = line.indexOf(this.find);
        if (pos > -1) {
            String content = Nullifier.notNull(getContent(t)).toString();
            return line.replace(this.find, content);
        }
        return line;
    }
    
    public abstract String getContent(SVGTemporoGraphicalTimes t);

}

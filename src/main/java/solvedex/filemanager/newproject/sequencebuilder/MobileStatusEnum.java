/*
 * Maps survey status strings to a display label and a KML marker colour; constant names also serve
 * as KML style IDs, and error and unknown carry no label.
 */
package solvedex.filemanager.newproject.sequencebuilder;

import solvedex.gcfreader.exports.multi.KMLWriterHelper;

public enum MobileStatusEnum {
    error(null, KMLWriterHelper.KMLColorEnum.red),
    unknown(null, KMLWriterHelper.KMLColorEnum.gray),
    fin("Already retrieved", KMLWriterHelper.KMLColorEnum.black),
    time_ret("Retrieve", KMLWriterHelper.KMLColorEnum.green),
    sched("Install", KMLWriterHelper.KMLColorEnum.blue);

    public final String label;
    public final KMLWriterHelper.KMLColorEnum kmlColor;

    MobileStatusEnum(String l, KMLWriterHelper.KMLColorEnum color){
        this.label = l;
        this.kmlColor = color;
    }

    /**
     * The string must equal a constant name exactly, e.g. "time_ret"; null or any other string
     * yields unknown.
     */
    protected static MobileStatusEnum create(String id) {
        try {
            return valueOf(id);
        } catch (Exception e){
            return unknown;
        }
    }

    public String kmlColor(){
        return this.kmlColor.code;
    }
}

package solvedex.filemanager;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

/**
 * One row of the vehicle table
 */
public class VehicleTableRow {

    /**
     * Text for the picture, groups and tag columns is supplied by the caller, so each row renders
     * itself through these functions.
     */
    private final Function<VehicleTableRow, String> vehRecText;
    private final Function<VehicleTableRow, String> vehGroupText;
    private final Function<VehicleTableRow, String> tagText;

    /**
     * Tag value; tagged when greater than zero
     */
    private int tagID;

    /**
     * Set from outside; nothing in this class reads it.
     */
    public long pageID;

    /**
     * The vehicle to show
     */
    protected final VehicleRec veh;

    /**
     * The classification rule applied to the vehicle
     */
    private final VCRule rule;
    /**
     * To identify the text record again
     */
    private final int orderInFile;
    private long previousTime;

    /**
     * @param vehRecTextFn   Map this row to a text record
     * @param vehGroupTextFn Map this row to its groups text
     * @param tagTextFn      Map this row to its tag text
     * @param vehicle        The vehicle to show
     * @param vcRule         The classification rule applied to the vehicle
     * @param vehOrderInFile Position of the vehicle in its file
     * @param prevTime       Time of the previous vehicle, or 0 if none
     */
    public VehicleTableRow(
            Function<VehicleTableRow, String> vehRecTextFn,
            Function<VehicleTableRow, String> vehGroupTextFn,
            Function<VehicleTableRow, String> tagTextFn,
            VehicleRec vehicle,
            VCRule vcRule,
            int vehOrderInFile,
            long prevTime) {

        this.vehRecText = vehRecTextFn;
        this.vehGroupText = vehGroupTextFn;
        this.tagText = tagTextFn;
        this.veh = vehicle;
        this.rule = vcRule;
        this.orderInFile = vehOrderInFile;
        this.previousTime = prevTime;
    }

    public void setTag(int value) {
        this.tagID = value;
    }

    /**
     * Any positive tag counts as tagged, so toggling a row tagged with 3 clears it, and tagging it
     * again sets 1.
     */
    public boolean toggleTag() {

        if (this.isTagged()) {
            clearTag();
            return false;
        } else {
            setTag(1);
            return true;
        }
    }

    public void clearTag() {
        this.tagID = 0;
    }

    public int getTag() {
        return this.tagID;
    }

    public boolean isTagged() {
        return this.tagID > 0;
    }

    public String getTagString() {
        return this.tagText.apply(this);
    }

    public String getLicencePlate() {
        // Any failure reading the field, whatever the cause, yields null rather than an exception.
        try {
            return (String) VehicleFieldsEnum.idtag.get(this.veh, null);
        } catch (Exception e) {
            return null;
        }
    }

    public String getRegoDescription() {
        String rego = (String) this.veh.userdefined.get("reg_description");
        return rego;
    }

    public int getChannelID() {
        return this.veh.channelID;
    }

    public String getDate() {
        return RawFmtUtils.ISO8601_DATEONLY_format(this.veh.getTime());
    }

    public String getTime() {
        return RawFmtUtils.ISO8601_TIMEONLY_format(this.veh.getTime());
    }

    /**
     * -1 means there is no previous vehicle, which the caller signals with a previous time of 0.
     */
    public long getTimeDiff() {

        if (this.previousTime == 0) {
            return -1;
        } else {
            return this.veh.getTime() - this.previousTime;
        }
    }

    /**
     * Zero and negative values show as blank cells rather than "0.00".
     */
    private String getDF2(VehicleFieldsEnum field) {
        Number value = field.getNumber(this.veh);
        if (value == null) {
            return null;
        } else {
            return (value.doubleValue() > 0) ? DecimalFormatEnum.df2.apply(value.doubleValue()) : null;
        }
    }

    /**
     * Zero and negative values show as blank cells; the value is truncated to an int.
     */
    private Integer getInt(VehicleFieldsEnum field) {
        Number value = field.getNumber(this.veh);
        if (value == null) {
            return null;
        } else {
            return (value.intValue() > 0) ? value.intValue() : null;
        }
    }

    public Integer getVehclass() {
        return getInt(VehicleFieldsEnum.vclass);
    }

    public Integer getSpeed() {
        return getInt(VehicleFieldsEnum.speed);
    }

    public String getLength() {
        return (this.veh.lengthMeters > 0) ? DecimalFormatEnum.df2.apply(this.veh.lengthMeters) : null;
    }

    public String getWBase() {
        return getDF2(VehicleFieldsEnum.wbase);
    }

    public String getOHang() {
        return getDF2(VehicleFieldsEnum.overhang);
    }

    public Integer getQC() {
        return getInt(VehicleFieldsEnum.qc);
    }

    public Integer getMass() {
        return getInt(VehicleFieldsEnum.mass);
    }

    public Integer getTemperatureSurface() {
        return getInt(VehicleFieldsEnum.tempsurf);
    }

    public String getGroups() {
        return this.vehGroupText.apply(this);
    }

    public String getPicture() {
        return this.vehRecText.apply(this);
    }

    public long getVehicleID() {
        return this.veh.id;
    }

    /**
     * Scale the vehicle mass and all axle masses by the given factor
     *
     * @param value scaling factor
     */
    public void scaleMasses(double value) {

        // Skipping a factor of exactly 1 leaves the stored masses untouched.
        if (value == 1) {
            return;
        }

        this.veh.massKg *= value;
        for (AxleRec axle : this.veh.axles) {
            axle.amassKg *= value;
        }
    }

    public String getRule() {
        return this.rule.code;
    }

    public VehicleRec getVehicleRec() {
        return this.veh;
    }
}

/*
 * Builds an exiftool command line from option fields. The caller sets each switch parameter, then
 * toCommandList emits only the ones that are set, in a fixed order, with the input file always
 * last. reset clears the option switches between runs but leaves input and output as they are.
 */
package nortetec.exiftool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nortetec.ffmpeg.CLIExecutable;

public class EXIFTOOL extends CLIExecutable {

    public EXIFTOOL(File pathToExe) {
        super(pathToExe);
    }

    @Override
    public String getExe() {
	// The bare name "exiftool" is used only when no executable file was given.
	if (exe != null) {
	    return exe.getAbsolutePath();
	}
	return "exiftool";
    }

    @Override
    public List<String> toCommandList() {
	ArrayList<String> result = new ArrayList<>();
	result.add(getExe());
	if (globaltimeshift.isSet()) {
	    result.add("-globaltimeshift");
	    result.add(globaltimeshift.toQuotedPath());
	}
	if (S.isSet()) {
	    result.add("-S");
	}
	if (ee.isSet()) {
	    result.add("-ee");
	}
	if (c.isSet()) {
	    result.add("-c");
	    result.add(c.toQuotedPath());
	}
	if (d.isSet()) {
	    result.add("-d");
	    result.add(d.toString());
	}
	result.add(input.toQuotedPath());
	return result;
    }

    public final GlobaltimeShift globaltimeshift = new GlobaltimeShift();

    public static class GlobaltimeShift extends StringSwitchParam {

	public void setHours(int hours) {
	    // For example, setHours(3) gives "0:0:0 3:0:0" and setHours(-2) gives "-0:0:0 2:0:0", so
	    // the sign goes in front of the whole value.
	    line = (hours < 0 ? "-" : "") + "0:0:0 " + Math.abs(hours) + ":0:0";
	}

    }

    public final GPSCoordinateFormat c = new GPSCoordinateFormat();

    public static class GPSCoordinateFormat extends StringSwitchParam {

	public void setLatLong6() {
	    // Formats GPS coordinates as decimals with six places.
	    line = "%-.6f";
	}
    }

    public final GPSDateFormat d = new GPSDateFormat();

    public static class GPSDateFormat extends StringSwitchParam {

	public void setISO8601() {
	    line = "%Y-%m-%d %H:%M:%S.000";
	}

    }

    public final BooleanSwitchParam S = new BooleanSwitchParam();
    public final BooleanSwitchParam ee = new BooleanSwitchParam();
    public final FileSwitchParam input = new FileSwitchParam();
    public final FileSwitchParam output = new FileSwitchParam();

    @Override
    public void reset() {
	globaltimeshift.reset();
	S.reset();
	ee.reset();
	c.reset();
	d.reset();
    }

}

/*
 * Builds an ffmpeg command line from mutable option objects held as public fields. Callers set
 * input, output, codec, the filter chain and the various switches, then toCommandList walks them
 * in a fixed order and appends only those whose isSet or non-default check passes. Order matters
 * to ffmpeg: global flags and input options (-f, -pattern_type, -framerate, -ss or -sseof) are
 * written before -i, while encoding, filter and output options follow it, with the output path
 * last. A version request short-circuits everything else, and reset returns most options to their
 * unset values so one instance can be reused.
 */
package nortetec.ffmpeg;

import com.vaultagemedia.apputils.PointXYMath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FFMPEG extends CLIExecutable {

	/**
	 * NONE is written as -an to drop audio; every other constant's name is written verbatim after
	 * -c:a, so constant names must match ffmpeg codec names.
	 */
	enum AudioCodeLibXEnum {
		/** NO AUDIO */
		NONE,
		copy, mp3, ac3, ac3_fixed
	};

	/**
	 * Constants are added directly to the filter chain, whose toString uses each entry's toString,
	 * so the constant name itself becomes the filter text.
	 */
	enum FilterFlipOptionsEnum {
		vflip, hflip
		, transpose_0, transpose_1, transpose_2, transpose_3;
	};


	/**
	 * name() is written verbatim after -c:v, so renaming a constant changes the generated command.
	 */
	enum VideoCodecLibXEnum {
		libx264, libx265, copy
	};

	/**
	 * When true, toCommandList emits only the executable and -version and ignores every other
	 * option; reset clears it.
	 */
	private boolean getversion=false;
	public void setGetVersion() {
		getversion=true;
	}

	/**
	 * The constant name is written verbatim after -loglevel.
	 */
	public enum LogLevelEnum{
		quiet
		,
		panic
		,
		fatal
		,
		error
		,
		warning
		,
		info
		,
		verbose
		,
		debug
		,
		trace
		;
	}

	/**
	 * Holds the -f value as a token array so one setting can expand to several arguments; null
	 * means unset.
	 */
	public static class ForceFormatSwitch extends SwitchParam{

		private String[] params=null;

		/**
		 * With useSafe the arguments read -f concat -safe 0; without it they read -f concat.
		 */
		public void setConcat(boolean useSafe){
			if(useSafe) {
				params=new String []{"concat", "-safe", "0"};
			} else {
				set("concat");
			}
		}

		/**
		 * Appends the tokens in order right after the caller has written -f; does nothing when
		 * unset.
		 */
		public void addParams(List<String> result) {
			if(params==null)return;
			for(String p:params){
				result.add(p);
			}
		}

		@Override
		public boolean isSet() {
			return params!=null;
		}

		@Override
		public String toString() {
			if(params==null)return null;
			return String.join(" ", params);
		}
		@Override
		public void reset() {
			params=null;
		}
		public void set(String name) {
			params=new String []{name};
		}

		public void setNull() {
			set("null");
		}
	}

	/**
	 * Each field is null when unset; toCommandList checks only for null, so assigning false to
	 * hide_banner or nostats still emits the flag.
	 */
	public static class ConsoleOutputAmount extends SwitchParam{
		/** -hide_banner*/
		public Boolean hide_banner;
		/** -nostats*/
		public Boolean nostats;
		/** -loglevel <name>*/
		public LogLevelEnum loglevel;

		public void hideBanner() {
			hide_banner=true;
		}
		public void noStats() {
			nostats=true;
		}
		@Override
		public boolean isSet() {
			return hide_banner!=null||nostats!=null||loglevel!=null;
		}

		public void toCommandList(List<String> result) {
			if(hide_banner!=null)result.add("-hide_banner");
			if(nostats!=null)result.add("-nostats");
			if(loglevel!=null) {
				result.add("-loglevel");
				result.add(loglevel.name());
			}
		}

		@Override
		public void reset() {
			hide_banner=null;
			nostats=null;
			loglevel=null;
		}
	}
	public FFMPEG(String pathToExe) {
		super(pathToExe);
	}

	public FFMPEG(File pathToExe) {
		super(pathToExe);
	}

	/**
	 * Returns the absolute path of the configured executable, or the bare command name ffmpeg when
	 * none was set.
	 */
	@Override
	public String getExe() {
		if(exe!=null){
			return exe.getAbsolutePath();
		}
		return"ffmpeg";
	}
	@Override
	public List<String> toCommandList() {
		ArrayList<String> result=new ArrayList<>();
		result.add(getExe());
		if(getversion) {
			result.add("-version");
			return result;
		}
		// Emitted only when the overwrite switch was set; y_or_n picks -y or -n.
		if(output.overwrite.isSet()) {
			if(output.overwrite.y_or_n)result.add("-y");else result.add("-n");
		}
		if(consoleAmount.isSet()) {
			consoleAmount.toCommandList(result);
		}
		//--------------------------------------------------
		//force container format
		if(f.isSet()){
			result.add("-f");
			f.addParams(result);
		}
		//pattern_type: 'glob' &etc
		if(pattern_type!=null){
			result.add("-pattern_type");
			result.add(pattern_type);
		}
		if(input_framerate.isSet()){
			result.add("-framerate");
			// The value goes through intValue, so a fractional rate loses its fraction.
			result.add(Integer.toString(input_framerate.value.intValue()));
		}
		if(input.isSet()) {
			// fromEnd(2) yields -sseof -00:00:02: the minus sign is prefixed here because the time
			// string itself is unsigned.
			if(input.seek.isSet()) {
				if(input.seek.fromStartOrEnd) {
					result.add("-ss");
					result.add(input.seek.toString());
				}else {
					result.add("-sseof");
					result.add("-"+input.seek.toString());
				}
			}
			result.add("-i");
			result.add(input.toQuotedPath());
		}
		//--------------------------------------------------
		if (s.isSet()) {
			result.add("-s");
			result.add(s.toString());
		}
		if (codec.v != null) {
			result.add("-c:v");
			result.add(codec.v.name());
		}
		if (advanced_pxfmt != null) {
			result.add("-pix_fmt");
			result.add(advanced_pxfmt);
		}

		if (b != null) {
			result.add("-b");
			result.add(b);
		}
		// -1 is the unset marker; 0 is a valid value and is emitted.
		if (crf > -1) {
			result.add("-crf");
			result.add(Integer.toString(crf));
		}
		if (vf_chain.isSet()) {
			result.add("-vf");
			result.add(vf_chain.toString());
		}

		if (update > 0) {result.add("-update");result.add(Integer.toString(update));}

		if (vframes > 0) {
			//stop after vframes
			result.add("-vframes");
			result.add(Integer.toString(vframes));
		}
		if (codec.a != null) {
			// NONE removes the audio stream instead of naming a codec.
			if(codec.a==AudioCodeLibXEnum.NONE)result.add("-an");else {
				result.add("-c:a");
				result.add(codec.a.name());
			}
		}
		if (output_framerate.isSet()) {
			//set output frame rate
			result.add("-r");
			result.add(Integer.toString(output_framerate.value.intValue()));
		}
		if(t.isSet()) {
			//stop writing the output after its duration reaches duration.
			result.add("-t");
			result.add(t.toString());
		}
		if(output.isSet()) {
			// -start_number must precede the output path and is written only for a path built by a
			// set... method with a start number of 0 or more.
			if(output.hasWildcardStartNumber()) {
				//set number of first file
				result.add("-start_number");
				result.add(Integer.toString(output.start_number));
			}
			result.add(output.toQuotedPath());
		}
		return result;
	}

	public final InputParameter input=new InputParameter() ;
	public static class InputParameter extends InputOrOutputParameter{
		public FFMPEG.SeekTime		seek =new FFMPEG.SeekTime() ;

		@Override
		public void reset() {
			super.reset();
			seek.reset();
		}
	}
	public static class OutputParameter extends InputOrOutputParameter{
		/** -y or -n */
		private final BooleanSwitchParam
		overwrite             =new BooleanSwitchParam();

		public void overwrite(boolean value) {
			overwrite.set(value);
		}

		@Override
		public void reset() {
			super.reset();
			overwrite.reset();
		}
	}

	public static class SeekTime extends TimeSwitch{
		/** true: -ss (from start), false: -sseof (from end) */
		public boolean fromStartOrEnd;

		@Override
		public void reset() {
			super.reset();
			fromStartOrEnd=true;
		}

		/**
		 * The offset is stored as h:m:s, so 90 becomes 00:01:30.
		 */
		public void fromEnd(int secondsFromEnd) {
			fromStartOrEnd=false;
			setSeconds(secondsFromEnd);
		}
	}


	public final OutputParameter output =new FFMPEG.OutputParameter() ;

	/**
	 * start_number of -1 means no starting index is emitted.
	 */
	public abstract static class InputOrOutputParameter extends CLIExecutable.FileSwitchParam{
		protected int start_number=-1;

		public boolean hasWildcardStartNumber() {
			return line!=null&&start_number>-1;
		}

		public void setDirWithWildcardExtension(File dir, String ext) {
			// Uses a backslash-escaped asterisk as wildcard and keeps any earlier start number.
			setDirWithWildcardExtension(dir, "\\*", ext,null);
		}

		/**
		 * Clears file so the free-form line is used; dir /out, wildcard img%03d and ext .jpg give
		 * /out/img%03d.jpg. A null startNumber leaves the previous start_number in place.
		 */
		public void setDirWithWildcardExtension(File dir, String wildCard, String ext, Integer startNumber) {
			file=null;
			//v_frame%03d.jpg
			line=dir.getAbsolutePath()+File.separatorChar+wildCard+(ext!=null?ext:"");
			if(startNumber!=null)start_number=startNumber;
		}

		/**
		 * Builds the video=<name> form used to name a capture device.
		 */
		public void setVideo(String cameraName) {
			file=null;
			line="video="+cameraName;
		}

		/**e.g. Device Camera Name*/
		public void setDevice(String cameraName) {
			file=null;
			line=cameraName;
		}

		@Override
		public void reset() {
			super.reset();
			start_number=-1;
		}
	}
	public final Codec codec=new Codec() ;
	/**
	 * A null codec omits the corresponding -c:v or -c:a option.
	 */
	public static class Codec{
		public FFMPEG.VideoCodecLibXEnum v=null;
		public FFMPEG.AudioCodeLibXEnum a=null;

		public void setCopy() {
			v=FFMPEG.VideoCodecLibXEnum.copy;
			a=FFMPEG.AudioCodeLibXEnum.copy;
		}

		public void reset(){
			v=null;
			a=null;
		}
	}

	public String advanced_pxfmt;

	public String b;
	public int crf=-1;
	public int vframes=0;
	public int update=0;
	public enum fps_mode_enum {

		/** -1
		 * pick the best mode automatically;
		 */
		auto,
		/** 0
		 * do not modify it;
		 */
		passthrough,

		/** 1
		 * avoid frame drop or dup, can create extra frames,
		 */
		cfr,

		/** 2
		 * minimize number of extra frames, avoids frame dup,
		 */
		vfr;

		/**
		 * ordinal()-1 gives auto=-1, passthrough=0, cfr=1, vfr=2, matching the numbers in the
		 * constants' comments, so reordering the constants changes every value.
		 */
		public int value() {
			return ordinal()-1;
		}
	}

	public final SwitchParam fps_mode =new fps_mode_param() ;

	static class fps_mode_param extends SwitchParam{
		private fps_mode_enum value=null;
		@Override
		public boolean isSet() {
			return value!=null;
		}
		@Override
		public void reset() {
			value=null;
		}
		@Override
		public String toString() {
			// Returns the numeric mode as text, e.g. cfr gives 1, or null when unset.
			return value!=null?Integer.toString(value.value()):null;
		}
	}

	public hwaccel_param hwaccel=new hwaccel_param() ;

	public enum hwaccel_enum {
		none,
		auto,
		vdpau,
		dxva2,
		d3d11va,
		vaapi,
		qsv
	}

	public static class hwaccel_param extends SwitchParam{
		private hwaccel_enum value=null;
		@Override
		public boolean isSet() {
			return value!=null;
		}
		@Override
		public void reset() {
			value=null;
		}
		@Override
		public String toString() {
			return value!=null?value.name():null;
		}
	}

	public hwaccel_device_field hwaccel_device=new hwaccel_device_field() ;

	public static class hwaccel_device_field{}

	public final _Filter vf_chain=new FFMPEG._Filter() ;
	public final ConsoleOutputAmount consoleAmount=new ConsoleOutputAmount() ;
	public final ForceFormatSwitch f=new ForceFormatSwitch() ;

	/**
	 * Entries are strings or enum constants joined with commas in insertion order, so the order of
	 * set... calls is the order ffmpeg applies the filters.
	 */
	public static class _Filter extends SwitchParam{
		private final List<Object> options=new ArrayList<>();
		@Override
		public void reset() {
			options.clear();
		}

		@Override
		public boolean isSet() {
			return size()>0;
		}
		public Object get(int i) {
			return options.get(i);
		}
		public int size() {
			return options.size();
		}

		/**
		 * Width 640, height 480 at point (10,20) yields crop=640:480:10:20; nothing is added when
		 * the area is null or either size is 0.
		 */
		public void setCropVideo(CropArea size) {
			if (size==null)return;
			if (!size.isSet()) return;
			StringBuilder params = new StringBuilder("crop=");
			params.append(size.toString());
			options.add(params.toString());
		}

		public void setDrawText(String text, int x, int y, int fontPx){
			//ffmpeg -i in.mp4 -vf "drawtext=fontfile=arial.ttf: text='Hello World':x=100:y=50:fontsize=24:fontcolor=yellow@0.2:box=1:boxcolor=red@0.2" -t 5 out.mp4

			StringBuilder params = new StringBuilder("drawtext=");
			params.append("text="+text);
			params.append(":fontcolor=white@1.0");
			params.append(":fontsize="+fontPx);
			params.append(":borderw=1");
			params.append(":"+x);
			params.append(":"+y);
			options.add(params.toString());
		}

		public void setDrawTextLocalTime(int x, int y, int fontPx) {
			//ffmpeg -i input.avi -vf drawtext="fontfile=arial.ttf: text='%{localtime}': x=0: y=0:fontcolor=fontcolor=white:fontsize=24:box=1:boxcolor=black@0.5:boxborderw=5" -t 10 -q:v 0 output.avi
			setDrawText("%{localtime}", x, y, fontPx);
		}

		/**
		 * Width 640 yields scale=640:-2,setsar=1:1, which holds two filters in one entry; -2 keeps
		 * the aspect ratio with an even height.
		 */
		public void setScaleWidth(int width) {
			//ffmpeg -i in.avi -vf scale=640:-1 -c:v libxvid -q:v 1 out.avi
			StringBuilder params = new StringBuilder("scale=");
			params.append(width);
			params.append(":-2,setsar=1");
			params.append(":1");
			options.add(params.toString());
		}

		/** Select the nth frame */
		public void setSelectEq(int n) {
			//"select=eq(n\,700)"
			String select_params="select=eq(n\\,"+n+")";
			options.add(select_params);
		}

		/**
		 * hflip is always added before vflip; nothing is added when both are false.
		 */
		public void setFlipVideo(boolean horizontal, boolean vertical) {
			if(horizontal)options.add(FilterFlipOptionsEnum.hflip);
			if(vertical)options.add(FilterFlipOptionsEnum.vflip);
		}

		/** Sets the frame rate to the fraction numerator/intervalSecs,
		 * e.g. 1/20 = 1 frame every 20 seconds*/
		public void setFPS(int numerator, int intervalSecs) {
			//ffmpeg -i input.avi -vf fps=fps=1/20 -vsync 0 -q:v 0 output_%d.jpg
			if(numerator==intervalSecs) { setFPS(1);return; }
			setFPS(numerator+"/"+intervalSecs);
		}
		public void setFPS(int fps) {
			setFPS(Integer.toString(fps));
		}

		private void setFPS(String value) {
			options.add("fps="+value);
		}

		public char QUOTES='"';

		/**
		 * hflip followed by fps=1/20 renders as "hflip,fps=1/20" with QUOTES on both ends.
		 */
		@Override
		public String toString() {
			StringBuilder vf=new StringBuilder();
			vf.append(QUOTES);
			appendAll(vf);
			vf.append(QUOTES);
			return vf.toString();
		}

		private void appendAll(StringBuilder vf) {
			for(int i=0;i<size();i++)
			{
				if(i>0)vf.append(',');
				vf.append(get(i).toString());
			}
		}

	}


	public final TimeSwitch t=new TimeSwitch() ;


	public final SizeSwitch s=new FFMPEG.SizeSwitch() ;

	/**
	 * Stores hours, minutes and seconds; all zero means unset, so a zero duration cannot be
	 * emitted.
	 */
	public static class TimeSwitch extends SwitchParam{
		private final int[]hms=new int[3];

		public void setHMS(int hours,int minutes,int seconds){
			hms[0]=hours;
			hms[1]=minutes;
			hms[2]=seconds;
		}

		/**
		 * 3725 seconds gives 1 hour, 2 minutes and 5 seconds, rendered 01:02:05.
		 */
		public void setSeconds(int sec) {
			int hours=sec/3600;
			int minutes=(sec-hours*3600)/60;
			int seconds=sec-hours*3600-minutes*60;
			this.setHMS(hours, minutes, seconds);
		}

		@Override
		public boolean isSet() {
			return hms[0]>0||hms[1]>0||hms[2]>0;
		}

		@Override
		public void reset() {
			hms[0]=0;
			hms[1]=0;
			hms[2]=0;
		}

		/**
		 * Pads values below 10 with a leading zero; hours of 100 or more print with more digits.
		 */
		private void append2Digit(int value,StringBuilder result) {
			if(value<10)result.append('0');
			result.append(value);

		}
		@Override
		public String toString() {
			StringBuilder result=new StringBuilder();
			append2Digit(hms[0],result);result.append(':');
			append2Digit(hms[1],result);result.append(':');
			append2Digit(hms[2],result);
			return result.toString();
		}
	}
	/**
	 * Rendered as WxH, e.g. 1280x720; it counts as set only when both sides are positive, which
	 * the -1 values written by reset are not.
	 */
	public static class SizeSwitch extends SwitchParam{
		private int width;
		private int height;

		public void set(int w,int h){
			width = w;
			height = h;
		}

		@Override
		public String toString() {
			return width+"x"+height;
		}

		@Override
		public boolean isSet() {
			return width>0&&height>0;
		}

		@Override
		public void reset() {
			set(-1, -1);
		}
	}
	public NumericSwitchParam input_framerate =new NumericSwitchParam() ;
	public NumericSwitchParam output_framerate =new NumericSwitchParam() ;
	public String pattern_type;

	/**
	 * Leaves the input and output paths, the input seek, fps_mode and hwaccel as they are, so
	 * callers clear or overwrite these themselves.
	 */
	@Override
	public void reset() {
		getversion=false;
		output.overwrite.reset();
		input_framerate.reset();
		output_framerate.reset();
		codec.reset();
		advanced_pxfmt=null;
		crf=-1;
		vframes=0;
		update=0;
		s.reset();
		pattern_type=null;
		vf_chain.reset();
		b=null;
		consoleAmount.reset();
		f.reset();

	}
	/**
	 * Position comes from the inherited point and size from widthPx and heightPx; the coordinates
	 * are cast to int, dropping any fraction.
	 */
	public static class CropArea extends PointXYMath.SimplePointXY{
		public CropArea(int x,int y) {
			super(x,y);
		}
		public int widthPx = 0;
		public int heightPx = 0;
		public boolean isSet() {
			return widthPx>0&&heightPx>0;
		}
		public String toString() {
			StringBuilder result = new StringBuilder();
			result.append(widthPx);
			result.append(":"+heightPx);
			result.append(":"+(int)super.getX());
			result.append(":"+(int)super.getY());
			return result.toString();
		}
	}
}

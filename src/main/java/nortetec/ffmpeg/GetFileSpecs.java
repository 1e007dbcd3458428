/*
 * Runs ffmpeg with an input and no output so it prints the file's stream summary, then parses
 * duration, start, bitrate, creation time and frame rates from those lines. Stdout and stderr each
 * get their own receiver, but only the stderr receiver's result is returned, because ffmpeg writes
 * the summary there. Each line is checked on its own for a Duration: line, a Stream # line that
 * contains Video:, and creation_time, and all matches fill one shared result object.
 */
package nortetec.ffmpeg;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Predicate;

public class GetFileSpecs extends FFMPEGOperation {

	public GetFileSpecs() {
		//ffmpeg -i <filename> 1>&2
	}

	/**
	 * -i file specs can only be read from err stream!
	 */
	public GetFileSpecsOutput exec(File input) throws Exception {
		ffmpeg().reset();
		ffmpeg().input.setFile(input);
		ffmpeg().consoleAmount.hideBanner();
		// The global reset keeps output paths, so the output is cleared here to leave ffmpeg with
		// only an input.
		ffmpeg().output.reset();
		GetFileSpecsOutputReceiver gIn=new GetFileSpecsOutputReceiver() ;
		GetFileSpecsOutputReceiver gEr=new GetFileSpecsOutputReceiver() ;
		super.setFeedback(gIn, gEr);
		super.doExecAndWait();
		return gEr.result;
	}

	public static class GetFileSpecsOutput{
	public String[] duration;
	public String creationTime;
	public double start;
	public String bitrateStr;
	public String tbn;
	public double tbc;
	public double tbr;
	public double fps;

	public int durationSecs() {
		return (int)(durationMSecs()/1000);
	}

	/**
	 * 00:01:14.43 gives 0 + 60000 + 14430 = 74430 ms; -1 means no Duration line was parsed, which
	 * durationSecs turns into 0.
	 */
	public long durationMSecs() {
		//    Duration: 00:01:14.43, start: 0.000000, bitrate: 43 kb/s
		if(duration==null)return -1;
		return 	 Integer.parseInt(this.duration[0])*3600*1000
				+Integer.parseInt(this.duration[1])*60*1000
					+(long)(Double.parseDouble(this.duration[2])*1000);
	}

	public int frameRate() {
		// Rounds tbr to the nearest integer, so 29.97 becomes 30.
		return (int)Math.rint(tbr);
	}

	public int getFrameID(int targetFrameSec) {
		// At 30 tbr, second 10 maps to frame 300, a value suited to selecting a single frame.
		return frameRate()*targetFrameSec;
	}
}

	static class GetFileSpecsOutputReceiver implements Predicate<Object>{
		final GetFileSpecsOutput result=new GetFileSpecsOutput() ;

		@Override
		public boolean test(Object s) {
			// Null and blank lines are skipped; every line is answered with true.
			if(s==null)return true;
			String 		t=s.toString().trim();
			if(t.length()==0)return true;

			int pos1 = t.indexOf("Duration:");
			if(pos1 > -1) {
				parseDurationStr(t.trim());
			}

			int pos2 = t.indexOf("Stream #");
			if(pos2 > -1) {
				int pos3 = t.indexOf("Video: ");
				if(pos3 > -1) {
					parseVideoStreamStr(
							t.substring(pos3+"Video: ".length()).trim()
							);
				}
			}

			int pos4= t.indexOf("creation_time");
			if(pos4 > -1) {
				parseCreationTimeStr(t.trim());
			}
			return true;
		}

		private void parseCreationTimeStr(String str) {
			//creation_time   : <timestamp>
			int pos2 = str.indexOf(':');
			if(pos2 > -1) {
				this.result.creationTime = str.substring(pos2+1).trim();
			}
		}

		private void parseDurationStr(String durationStr) {
			//    Duration: 00:04:12.46, start: 0.000000, bitrate: 3585 kb/s
			String[] fields = RawFmtUtils.split(durationStr,',');
			ArrayList<String[]>nameValues=new ArrayList<>();
			for(String f:fields) {
				int pos2 = f.indexOf(':');
				if(pos2 > -1) {
					String[] nv = {
							f.substring(0,pos2).trim(),
							f.substring(pos2+1).trim()
					};
					nameValues.add(nv);
				}
			}
			if(nameValues.size()>=3) {
				this.result.duration = RawFmtUtils.split(nameValues.get(0)[1].trim(),':');
				this.result.start = Double.parseDouble(nameValues.get(1)[1].trim());
				this.result.bitrateStr = nameValues.get(2)[1].trim();
			}
		}

		private void parseVideoStreamStr(String videoStr) {
			//      Stream #0:0[0x1]: Video: h264 (Baseline) ([33][0][0][0] / 0x0021), yuv420p(progressive), 1280x720 [SAR 1:1 DAR 16:9], q=2-31, 23 kb/s, 30 fps, 30 tbr, 15360 tbn, 60 tbc
			String[] fields = RawFmtUtils.split(videoStr,',');
			String 	tbr=null,
					tbc=null,
					tbn=null,
					fps=null;
			for(String f:fields) {
				int tbrPos = f.indexOf("tbr");
				if(tbrPos > -1) {
					tbr=f.substring(0,tbrPos).trim();
					this.result.tbr = Double.parseDouble(tbr);
				}
				int tbcPos = f.indexOf("tbc");
				if(tbcPos > -1) {
					tbc=f.substring(0,tbcPos).trim();
				}
				int tbnPos = f.indexOf("tbn");
				if(tbnPos > -1) {
					tbn=f.substring(0,tbnPos).trim();
				}
				int fpsPos = f.indexOf("fps");
				if(fpsPos > -1) {
					fps=f.substring(0,fpsPos).trim();
					this.result.fps = Double.parseDouble(fps);
				}
			}
		}
	}

}

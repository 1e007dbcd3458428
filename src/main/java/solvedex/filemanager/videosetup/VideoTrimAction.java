/*
 * Lets the user cut either the start or the end off an MP4 file, and runs the cut through an
 * ffmpeg wrapper. execute() picks the file and execute(File, ...) asks which end to cut.
 * execute(boolean, ...) then reads a time with promptSeconds and stores it, with a
 * TrimSecondsRule, in a TrimBuilder's trimvideo_inputs. It hands the builder to
 * showBasicBlockingActivity. The builder first receives a feedback callback through accept, and
 * apply then runs exec. When AfterComplete is set, it runs next: it keeps a copy of the source in
 * an "original" folder and moves the trimmed output over the source.
 */
package solvedex.filemanager.videosetup;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.filemanager.FileChooserWrapper;
import solvedex.filemanager.GCFileManagerFileSystem;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import nortetec.ffmpeg.ConvertVideoFromEnum;
import nortetec.ffmpeg.FFMPEG;
import nortetec.ffmpeg.TrimVideo;

public class VideoTrimAction extends VideoSetupController_AbstractAction {


	public VideoTrimAction() {
		super("trim");
	}

	@Override
	public void execute() throws Exception {
		
		FileChooserWrapper chooser = this.getGCFileManager().popup.newFileChooser("Choose Video", this.getWindow());
		chooser.addExtensionFilter(ConvertVideoFromEnum.mp4);

		File mp4 = chooser.showOpenDialog();
		if(mp4==null)
			return;

		// 36000 seconds, which appears only in the prompt text as the bounds; passing false leaves
		// the trimmed file in the output folder.
		int TEN_HOURS = 60 * 60 * 10;
		execute(mp4, TEN_HOURS, false);
	}

	/**
	 * Accepts ss, mm:ss or hh:mm:ss with an optional leading minus, and returns null when the
	 * prompt gives nothing back. Fields past the third are ignored, and a non-numeric field makes
	 * Long.parseLong throw NumberFormatException. Example: "-1:30" drops the sign, splits into 1
	 * and 30, gives 60*1+30 = 90, then -90.
	 */
	private Long promptSeconds(String title, String[] message) {
		String value = Nullifier.nullify( this.getGCFileManager().popup.promptString(title, message , null, true, null) );
		if(value==null)
			return null;

		boolean isNegative = value.charAt(0)=='-';
		if(isNegative)
			value = value.substring(1).trim();

		final String[] fields = RawFmtUtils.split(value, ':');
		if(fields.length == 0)
			return null;


		// seconds
		long result = 0;

		// switch on ss vs mm:ss vs hh:mm:ss
		if(fields.length == 1) {
			result = Long.parseLong(fields[0]);

		} else if(fields.length == 2) {
			result = 60 * Long.parseLong(fields[0]) + Long.parseLong(fields[1]);

		} else {
			result =   3600 * Long.parseLong(fields[0])
					+  60   * Long.parseLong(fields[1])
					+         Long.parseLong(fields[2]) ;

		}

		if(isNegative)
			result = -result;
		return result;
	}

	public boolean execute(File mp4, long maxSeconds, boolean moveAfterCompletion) throws Exception {
		final String helpID = null;

		final String title = "Trimming "+mp4.getName();
		// A null answer means the prompt was dismissed, which ends the action with false.
		final Boolean trimStartOrEnd = this.getGCFileManager().popup.promptBoolean(title, new String[] {
				"Cut off which end of the video?",
				"Cut the start (TRUE)",
				"Cut the end (FALSE)"
		}, false, helpID);
		if(trimStartOrEnd==null)
			return false;

		return execute(trimStartOrEnd, mp4, maxSeconds, moveAfterCompletion);
	}
	public boolean execute(boolean trimStartOrEnd, File mp4, long maxSeconds, boolean moveAfterCompletion) throws Exception {

		final String title = "Trimming "+(trimStartOrEnd?"Start of ":"End of ")+mp4.getName();

		// Trimmed output is written here under the input's own file name (see outputMP4).
		final File tempDir = this.getDefaultProjectOutputDir();

		final TrimBuilder tlBuilder = new TrimBuilder(this.getGCFileManager().fs, tempDir);
		tlBuilder.inputs.inputMP4 = mp4;


		if(trimStartOrEnd) {
			tlBuilder.inputs.seekSeconds = promptSeconds(title, new String[] {
					"Choose number of seconds to start trimming.",
					"Format as mm:ss",
					"(A negative value means time from end of the file)",
					"Minimum: "+(-maxSeconds),
					"Maximum: "+(maxSeconds),
			});
			if(tlBuilder.inputs.seekSeconds == null)
				return false;
			// Values under 5 seconds either way, including 0, cancel the action. The sign then
			// picks the rule: 90 counts from the start, while -90 means 90 seconds before the end.
			if(Math.abs(tlBuilder.inputs.seekSeconds) < 5)
				return false;
			tlBuilder.inputs.rule = tlBuilder.inputs.seekSeconds>0 ? TrimSecondsRule.trimstart_fromstart : TrimSecondsRule.trimstart_fromend;

		} else {
			// Keeps the first secondsDuration seconds, since exec starts this cut at 0.
			tlBuilder.inputs.rule = TrimSecondsRule.trimend_fromstart;

			tlBuilder.inputs.secondsDuration = promptSeconds(title, new String[] {
					"Choose duration in seconds to preserve of the start.",
					"Format as mm:ss",
					"Minimum: 5",
					"Maximum: "+(maxSeconds),
			});
			if(tlBuilder.inputs.secondsDuration == null)
				return false;
		}


		// AfterComplete is built here, so the backup copy exists before trimming starts.
		if(moveAfterCompletion)
			tlBuilder.onComplete = new AfterComplete(mp4, this);

		// The builder is passed twice because it serves as both the callback receiver and the work
		// function.
		showBasicBlockingActivity("Trimming "+mp4.getName(), tlBuilder, tlBuilder);
		return true;
	}

	/**
	 * Runs after a successful trim when moving is requested, replacing the source file with the
	 * trimmed output while keeping a backup.
	 */
	static class AfterComplete implements Consumer<TrimBuilder> {
		final VideoTrimAction parent;

		private File mp4Original;
		final File backup;

		private AfterComplete(File mp4, VideoTrimAction parent) throws IOException  {
			super();

			this.parent = parent;
			this.mp4Original = mp4;

			// The backup lives in an "original" subfolder next to the source. An existing backup
			// is never overwritten, so repeated trims of one file keep the first version.
			final File backupDir = new File(mp4Original.getParentFile(), "original");
			backupDir.mkdir();
			this.backup = new File(backupDir, mp4Original.getName());

			if(!backup.exists())
				CopyUtils.copy(mp4, this.backup);
		}

		@Override
		public void accept(TrimBuilder trimBuild) {
			//NOTE that our source here is actually the trimmed output file
			//and this method moves it over the original file.

			final File output = trimBuild.inputs.outputMP4();

			parent.getGCFileManager().messageLog.info(output);
			// Files.move without options fails when the target exists, so the source must be gone
			// first; it is removed only while a backup exists.
			if(backup.exists()) {
				// The backup is in place, so the original can be deleted before the move.
				mp4Original.delete();
			}

			Path source = output.toPath();
			Path target = mp4Original.toPath();
			try {
				tryMove(source, target, 3);
			} catch(Exception ex) {
				parent.getGCFileManager().handleException(ex, "Moving file "+output.getName()+". backup was "+backup.exists());
				// Rethrown unchecked because accept cannot throw checked exceptions;
				// TrimBuilder.apply catches it and returns it.
				throw ex instanceof RuntimeException ? (RuntimeException)ex : new RuntimeException(ex);
			}
		}

		/**
		 * Tries Files.move up to times attempts, sleeping 2 seconds after each failure. It returns
		 * the 0-based attempt that worked and rethrows the last failure. It returns -1 only when
		 * times is 0 or less.
		 */
		int tryMove(Path source, Path target, final int times) throws Exception {
			Exception e=null;
			for(int i=0; i<times; i++) {
				try {
					Files.move(source, target);
					return i;
				} catch(Exception ex) {
					e = ex;
					Thread.sleep(2000);
				}
			}
			if(e!=null)
				throw e;
			return -1;
		}
	}

	/**
	 * Holds the trim settings. As a Consumer it takes the feedback callback; as a Function it runs
	 * the trim and reports failure as a returned Exception instead of throwing.
	 */
	public static class TrimBuilder implements Consumer<Predicate<Object>>, Function<DoublePredicate, Exception> {
		private final GCFileManagerFileSystem fs;
		private Predicate<Object> callback;

		public final trimvideo_inputs inputs;
		public Consumer<TrimBuilder> onComplete;

		public TrimBuilder(GCFileManagerFileSystem fs, File outDir) throws Exception {
			super();
			this.fs=fs;
			this.inputs = new trimvideo_inputs(outDir);
		}

		public void accept(Predicate<Object> feedbackCallback) {
			this.callback = feedbackCallback;
		}


		public void exec(File ffmpeg) throws Exception {

			final FFMPEG ffmpegHandle = new FFMPEG(ffmpeg);

			final TrimVideo trimOp = new TrimVideo();
			trimOp.init(ffmpegHandle);

			if(callback!=null)
				trimOp.setFeedback(callback);

			// For none nothing runs, so no output file is written.
			switch(inputs.rule) {
			case trimstart_fromstart :
				trimOp.execFromStart(inputs.inputMP4, inputs.seekSeconds.intValue(), null, inputs.outputMP4());
				break;

			case trimstart_fromend :
				// seekSeconds is negative for this rule, so negating it gives seconds counted from
				// the end, e.g. -90 becomes 90.
				trimOp.execFromEnd(inputs.inputMP4, -inputs.seekSeconds.intValue(), null, inputs.outputMP4());
				break;

			case trimend_fromstart :
				trimOp.execFromStart(inputs.inputMP4, 0, inputs.secondsDuration, inputs.outputMP4());
				break;

			case none:
			}
		}

		/**
		 * The DoublePredicate argument is not used. onComplete runs only after exec succeeds, and
		 * null means both steps succeeded.
		 */
		public Exception apply(DoublePredicate arg0) {
			try {
                exec(fs.getFFMPEG());
            } catch(Exception ex) {
                return ex;
            }

			if(onComplete != null) {
				try {
                    onComplete.accept(this);
                } catch(Exception ex) {
                    return ex;
                }
			}
            return null;
		}

		/**
		 * A seconds value of 0 sets rule none, so exec then does nothing.
		 */
		public void setTrimStartInput(File value, int seconds) {
			inputs.inputMP4 = value;
			inputs.setTiming(true, seconds, null);
		}

		/**
		 * Sets rule trimend_fromstart with seekSeconds 0 and secs as the kept duration.
		 */
		public void setTrimEndInput(File value, Long secs) {
			inputs.inputMP4 = value;
			inputs.setTiming(false, 0, secs);
		}
	}

	/**
	 * Selects which TrimVideo call exec makes; whatToCut and fromWhen are labels, both null for
	 * none.
	 */
	public enum TrimSecondsRule {
		none,
		trimstart_fromstart("Cut the start", "Seconds from the start"),
		trimstart_fromend("Cut the start", "Seconds from the end"),
		trimend_fromstart("Cut the end", "Seconds from the start"),
		;

		public final String whatToCut;
		/**
		 * Provides info where the 'cut' happened from.
		 */
		public final String fromWhen;
		TrimSecondsRule() {
			this(null, null);
		}
		TrimSecondsRule(String whatToCut, String fromWhen) {
			this.whatToCut=whatToCut;
			this.fromWhen=fromWhen;
		}
	}

	public static class trimvideo_inputs {
		public File inputMP4;
		private File outDir;

		public File outputMP4() {
			// Same name as the input, inside outDir; inputMP4 must be set before this is called.
			return new File(outDir, inputMP4.getName());
		}

		public TrimSecondsRule rule = TrimSecondsRule.none;
		public Long seekSeconds; // seekSeconds can be negative (trimming from end)
		public Long secondsDuration; // seconds duration for trimming end

		trimvideo_inputs(File out) {

			this.outDir=out;
		}

		public void setDuration(Long value) {
			this.secondsDuration=value;
		}

		/**
		 * For a start cut, 0 gives none, a positive value counts from the start and a negative one
		 * from the end; for an end cut the rule is always trimend_fromstart. seekSeconds is stored
		 * in every case.
		 */
		public void setStart(boolean trimStartOrEnd, int secs) {
			this.seekSeconds=(long)secs;
			if(trimStartOrEnd)
				if(secs==0)
					this.rule=TrimSecondsRule.none;
				else
					this.rule=secs>0 ? TrimSecondsRule.trimstart_fromstart : TrimSecondsRule.trimstart_fromend;
			else
				this.rule=TrimSecondsRule.trimend_fromstart;
		}

		/**
		 *
		 * @param trimStartOrEnd true to cut the start, false to cut the end
		 *
		 * @param seekSeconds Negative means the time is counted from the end of the file.
		 * Use zero to trigger no change to the start.
		 *
		 * @param durationSeconds is the duration in seconds of the trimmed video.
		 */
		public void setTiming(boolean trimStartOrEnd, int seekSeconds, Long durationSeconds) {
			// setDuration runs after setStart in every case, so the duration is overwritten, even
			// with null.
			this.setStart(trimStartOrEnd, seekSeconds);
			this.setDuration(durationSeconds);
		}

	}
}

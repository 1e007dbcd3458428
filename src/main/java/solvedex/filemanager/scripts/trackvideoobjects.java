/*
 * Runs YOLO object tracking over one mp4 or over every plain file in a directory, writing to an
 * output directory with a confidence threshold. TrackObjects reports through a FeedbackProgress
 * wrapper rather than straight to the callback. The wrapper turns parsable progress strings into
 * progress values and limits their text to one message per msg_period. Everything else passes
 * through unchanged.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import nortetec.yolo.TrackObjects;
import nortetec.yolo.TrackProgressMessage;

public class trackvideoobjects extends GCFMScriptedVideoCommand {
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.video;
		
		result.addPath("input", "An mp4 input file path").setOptional();
		result.addPath("outputdir", "Output directory");
		
		result.addDouble("conf", "Confidence").setOptional(0.35d);
		result.addLong("msg_period", "Message period (Msecs)").setOptional(15 * 60 * 1000);

		result.inlineParams.add("input", "outputdir", "conf", "msg_period");		
	}

	
	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		
		double conf = params.getDouble("conf", 0.35d);
		long msg_period = params.getLong("msg_period", 15 * 60 * 1000L);
		String outputDir = params.getString("outputdir");
		File output = context.getEngine().getNewFileBuilder().newFile(outputDir);
		
		String inputStr = context.substituteString(params, "input");
		File input = context.getEngine().getNewFileBuilder().newFile(inputStr);

		
		List<File> inputMP4s = new ArrayList<>();
		// Every plain file in the directory is taken whatever its extension, and subdirectories
		// are not searched.
		if (input.isDirectory()) {
			for (File f : input.listFiles()) {
				if (f.isFile()) {
					inputMP4s.add(f);
				}
			}
		} else {
			inputMP4s.add(input);
		}
				
		TrackObjects to = new TrackObjects();
		// Initialised with the YOLO instance before the feedback is set and before any exec call.
		to.init(super.getYOLO(context));
		
		FeedbackProgress progress = new FeedbackProgress(context.getCallback(), msg_period);
		to.setFeedback(progress);
		
		int count = 0;
		for (File inputMP4 : inputMP4s) {
			count++;
			// Sends a message such as "2 of 5: /path/a.mp4"; a false answer stops before that
			// file, and files already processed keep their output.
			boolean shouldContinue = progress.cb.getFeedback().test(count + " of " + inputMP4s.size() + ": " + inputMP4.getAbsolutePath());
			if (!shouldContinue) {
				return null;
			}
			to.exec(inputMP4, output, conf);
		}
				
		return null;
	}
	

	static class FeedbackProgress implements Predicate<Object> {
		private final GCFMExecutable.CommandCallback cb;
		/**
		 * Starting at 0 lets the first parsed progress message through immediately.
		 */
		private long lastMsg = 0;
		private long MSG_PERIOD;
		
		private FeedbackProgress(GCFMExecutable.CommandCallback cb, long msgperiod) {
			this.cb = cb;
			MSG_PERIOD = msgperiod;
		}
		
		private long timeSinceLastMessage() {
			return System.currentTimeMillis() - lastMsg;
		}
		
		@Override
		public boolean test(Object t) {
			if (t == null) {
				return cb.getFeedback().test(t);
			}
			
			if (t instanceof String) {
				TrackProgressMessage msg = null;
				
				// Parse failures are swallowed, so any string that is not a progress message falls
				// through to plain feedback.
				try {
					msg = TrackProgressMessage.parse((String) t);
				} catch (Exception e) {
				}
				
				if (msg != null) {
					// With the default period of 900000 ms the info text is passed on at most
					// every 15 minutes, while progress is still reported for every message.
					if (timeSinceLastMessage() > MSG_PERIOD) {
						cb.getFeedback().test(msg.info);
						lastMsg = System.currentTimeMillis();
					}
					
					// Returning the progress callback's answer passes a cancel back to
					// TrackObjects.
					return cb.getProgress().test(msg.progress());
				}
			}

			return cb.getFeedback().test(t);
		}
	}
}

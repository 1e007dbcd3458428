package solvedex.filemanager.videosetup;

import solvedex.filemanager.scripts.joinvideos;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import nortetec.ffmpeg.ConvertVideoFromEnum;
import nortetec.ffmpeg.FFMPEG;

public class VideoConcatenateAction extends VideoSetupController_AbstractAction{
	public File outputMP4;
	public VideoConcatenateAction() {
		super("joinvideos");
	}

	/**
	 * If true, will open the file after completion
	 */
	public boolean openAfterCreate = false;
	
	@Override
	public void execute() throws Exception {
		Supplier<List<File>> selectedFiles = this.getFilesInDirectoryFromSelectedFile(ConvertVideoFromEnum.mp4,ConvertVideoFromEnum.h264);
		if(selectedFiles == null){return;}
		
		// A fresh key per run gives each output its own name prefix.
		String prefix = Long.toString(getEngine().getKeyGen().next());
		outputMP4 = getDefaultOutputMP4(prefix);
		// Opens the output only when the join produced a file and opening was requested.
		if(this.execute(selectedFiles.get(),outputMP4) && openAfterCreate){
			this.getGCFileManager().fs.showFileInExplorer(this.outputMP4);
		}
	}
	
	
	public boolean execute(List<File> mp4s,File outputMP4) throws Exception {
		if(mp4s==null) {return false;}
		
		//do the join only if we have more than one file
		if(mp4s.size() < 2){return false;}
		
		// Deleted first so the exists check afterwards reflects only this run.
		outputMP4.delete();//delete the existing copy of the old one (to avoid confusion)
		
		DoTheJoin doTheJoin= new DoTheJoin(new FFMPEG(this.getGCFileManager().fs.getFFMPEG()));
		doTheJoin.outputMP4 = outputMP4;
		doTheJoin.mp4s = mp4s;
		
		String title = "Concatenate "+mp4s.size()+" files into a single MP4";
		// doTheJoin is also passed as the init callback, which sets its feedback predicate before
		// the join runs.
		super.showBasicBlockingActivity(title, doTheJoin, doTheJoin);
		
		//check if the file exists
		return outputMP4.exists();
	}
	
	//NOT A UI
	public static Exception executeNoUI(File ffmpeg,List<File> mp4s,File outputMP4,DoublePredicate feedback) throws Exception{
		//do the join only if we have more than one file
		if(mp4s.size() < 2){return null;}
		
		outputMP4.delete();//delete the existing copy of the old one (to avoid confusion)
		
		DoTheJoin doTheJoin= new DoTheJoin(new FFMPEG(ffmpeg));
		doTheJoin.outputMP4 = outputMP4;
		doTheJoin.mp4s = mp4s;
		
		// Feedback stays null on this path since accept is never called.
		return doTheJoin.apply(feedback);
	}
	
	
	/**
	 * Returns failures instead of throwing, so the caller decides how to report them.
	 */
	static class DoTheJoin implements Function<DoublePredicate,Exception>,Consumer<Predicate<Object>>{
		/**
		 * Convert all these MP4 files into one
		 */
		private File outputMP4;
		private List<File> mp4s;
		private final FFMPEG ffmpeg;
		private Predicate<Object> feedback;
		
		DoTheJoin(FFMPEG ffmpeg){
			this.ffmpeg = ffmpeg;
		}
		
		public Exception apply(DoublePredicate t) {
			try {
				joinvideos.exec(this.ffmpeg, mp4s, this.outputMP4, t,feedback);
				return null;
			} catch (Exception e) {
				return e;
			}
		}
		@Override
		public void accept(Predicate<Object> fb) {
			this.feedback = fb;
		}
	}
	
}

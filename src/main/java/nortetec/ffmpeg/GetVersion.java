/*
 * Runs ffmpeg -version and captures a stdout line through a predicate; get builds a fresh FFMPEG
 * and operation for one executable path.
 */
package nortetec.ffmpeg;

import java.io.File;
import java.util.function.Predicate;

public class GetVersion extends FFMPEGOperation {

/** Returns the first output line of ffmpeg -version */
public GetVersion() {
	super();
	//ffmpeg -version
}

public static String get(File pathToFFMPEG) throws Exception {
	FFMPEG ffmpeg=new FFMPEG(pathToFFMPEG.getAbsolutePath()) ;
	GetVersion v = new GetVersion();
	v.init(ffmpeg);
	return v.exec();
}

public String exec() throws Exception {
	Predicate<Object> g = new GetFirstLinePredicate();
	ffmpeg().setGetVersion();
	super.setFeedback(g, null);
	super.doExecAndWait();
	return g.toString();
}


/**
 * test stores each non-null line it receives and answers false; toString returns that line, or
 * null if none arrived.
 */
static class GetFirstLinePredicate implements Predicate<Object>{

	private String value;

	@Override
	public boolean test(Object o) {
		if(o==null)return true;
		value=o.toString();
		return false;
	}

	@Override
	public String toString() {
		return value;
	}

}

}

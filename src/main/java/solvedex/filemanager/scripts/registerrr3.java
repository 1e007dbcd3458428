/*
 * Registers RR3 BIN files by passing the input directory and the optional registry directory to
 * RoadRunner3WIMShot.organizeDirectory. Progress from that call goes to the command's progress
 * callback through CallbackWrapper.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.surveys.rr3.RoadRunner3WIMShot;

import java.io.File;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class registerrr3 extends GCFMScriptedCommand {

	{
		super.setDescription(true, false, "Register RR3 BIN files");
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.addPath("input", "Directory to find rr3 BIN files");
		result.addPath("registrydir", "Directory to register files into").setOptional();
		result.inlineParams.add("input").add("registrydir");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		File input = new File(params.getString("input"));
		// When "registrydir" is absent, null is passed on as the output directory.
		File output = params.getString("registrydir") != null ? new File(params.getString("registrydir")) : null;
		RoadRunner3WIMShot rr3 = new RoadRunner3WIMShot();
		rr3.organizeDirectory(input, output, new CallbackWrapper(context.getCallback().getProgress()));
		return null;
	}

	/**
	 * Adapts the command's DoublePredicate progress callback to the Predicate<Object> that
	 * organizeDirectory takes. Only Double values are forwarded, and their result is passed back.
	 */
	static class CallbackWrapper implements Predicate<Object> {
		private final DoublePredicate forwardTo;

		CallbackWrapper(DoublePredicate forwardTo) {
			this.forwardTo = forwardTo;
		}

		@Override
		public boolean test(Object v) {
			// With no progress callback, and for any value that is not a Double, the wrapper
			// answers true.
			if (forwardTo == null)
				return true;
			if (v instanceof Double) {
				Double d = (Double) v;
				return forwardTo.test(d.doubleValue());
			} else {
				return true;
			}
		}
	}

}

/*
 * Script command that trims an MP4 to a start offset and a duration with a trim builder working in
 * the context's temp directory. It reports progress through the UI command callback and returns
 * the builder's output MP4.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.videosetup.VideoTrimAction;

public class trimvideo extends GCFMScriptedVideoCommand {

  @Override
  public void setTypicalParams(TypicalParams result) {
    result.group = CommandGroup.video;
    result.addPath("input", "An mp4 input file path").setOptional();
    result.addInt("start", "Number of seconds to start trim. If positive: Number of seconds from the start. If negative: Number of seconds from the end.").setOptional(0);
    result.addInt("seconds", "number of seconds duration. Leave blank to reach the end of the input");

  }

  @Override
  protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {

    VideoTrimAction.TrimBuilder trimmer = new VideoTrimAction.TrimBuilder(context.uiService.getFS(), context.getTempDir());
    // The input parameter goes through context substitution before a file object is built from it.
    String input = context.substituteString(params, "input");
    trimmer.inputs.inputMP4 = context.getEngine().getNewFileBuilder().newFile(input);
    boolean trimStartOrEnd_FIXME = false;
    int startSecs = params.getInt("start", 0);
    // When absent, start falls back to 0 and seconds falls back to 0L.
    trimmer.inputs.setTiming(trimStartOrEnd_FIXME, startSecs, params.getLong("seconds", 0L));

    trimmer.apply(context.uiService.getCommandCallback().getProgress());
    // The output is read only after apply has returned.
    return trimmer.inputs.outputMP4();

  }
}

package solvedex.scenes.io;

public class SceneSVGFormatKeyWords {

    //these are the key words for the recognized groups. What is important is that the forward and
    //reverse parsers read/write this consistently. The idea is to use a small fixed set of top-level
    //groups. Other names/keys may come in by writer, but are ignored by parser, which only pays attention
    //to these fixed names.
    public static final String DEFS="_DEFS_";
    /**
     * Group ids must stay byte-for-byte equal between writer and parser; renaming one breaks
     * reading previously written files.
     */
    public static final String DECORATIONS="_DECORATIONS_";
    public static final String TRAJECTORIES="_TRAJECTORIES_";
    public static final String SURFACES="_SURFACES_";
    public static final String TRAJECTORY="trajectory";
    public static final String ASSETS="_ASSETS_";
    public static final String LABEL_FOR_PREFIX="_LABEL_FOR_";
    public static final String ORIGIN="_ORIGIN_";
    public static final String TRAJECTORY_END_MARKER="trajectoryendmarker";


}

package solvedex.filemanager.videoplayer;

/**
 * operations that can be executed on the video player
 */
public enum VideoControlKey {

    pause_play {
        @Override
        public void execute(TouchCounterLiteEngine.VideoInterface video) {
            if (video.isPlaying()) {
                video.pause(null);
            } else {
                video.play();
            }
        }
    },
    speedup {
        @Override
        public void execute(TouchCounterLiteEngine.VideoInterface video) {
            video.speedUp();
        }
    },
    slowdown {
        @Override
        public void execute(TouchCounterLiteEngine.VideoInterface video) {
            video.slowDown();
        }
    }
    ;

    /**
     * execute the video control
     * @param video the video which will be doing the control
     */
    public abstract void execute(TouchCounterLiteEngine.VideoInterface video);

    /**
     * map a keypress to a video control
     */
    public static VideoControlKey getKey(char k) {
        // Space toggles; both '=' and '+' speed up so the unshifted key works too.
        if (k==' ') {
            return pause_play;
        }
        if (k=='=' || k=='+') {
            return speedup;
        }
        if (k=='-') {
            return slowdown;
        }
        // Null means the key is not a video control and callers must check for it.
        return null;
    }

}

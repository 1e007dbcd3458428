package solvedex.gcod;

public interface ODEventReceiver {
    /**
     * return false if wants to abort
     */
    boolean receive(ODEvent e) throws Exception;
    /**
     * Return false to stop processing after an error.
     */
    boolean error(Object a) throws InterruptedException;
}

/*
 * Callback for a batch of monitoring records covering a time range, plus an error hook.
 */
package solvedex.gcod;

import solvedex.traffic.formats.MonitoringEventRec;

import java.util.List;

public interface ODMessageFileReceiver {
    /**
     * return false if wants to abort
     */
    boolean receive(long pstartTime, long pendTime, List<MonitoringEventRec> plals) throws Exception;
    boolean error(Object a) throws InterruptedException;
}

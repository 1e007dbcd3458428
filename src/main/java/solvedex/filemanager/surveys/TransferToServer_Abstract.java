/*
 * Runs a background loop that finds events not yet marked transmitted in the plugin's vehicle
 * index and hands them one by one to a subclass's sendOneEvent. It looks back over the last
 * DAYS_TO_SEND days, and each outcome is reported back to the plugin. init must be called before
 * run, because the loop reads plugin and the day count. Each cycle first waits, then refreshes the
 * survey sequence. It skips the rest of the cycle while the plugin reports a pause or has no
 * vehicle index. Failed events keep their untransmitted flag, so the next cycle picks them up
 * again.
 */
package solvedex.filemanager.surveys;

import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.SurveyManagerDataStoreFileIndexing;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TransferToServer_Abstract implements Runnable {
  protected SurveyManagerPlugin plugin;
 /**
  * Stores the plugin and its transfer day count, which sizes the date array in run; the count must
  * be at least 1 because run always writes dates[0].
  */
 protected void init(SurveyManagerPlugin ds) throws Exception {
  plugin = ds;
  DAYS_TO_SEND = ds.getTransferDays();
 }

 private int DAYS_TO_SEND;
 private int cycle;
 private boolean stillRunning;

 /**
  * The first cycle waits 2 seconds; every later cycle waits this many seconds.
  */
 private int SLEEP_SECONDS_DEFAULT = 120;
 private int SLEEP_SECONDS = 0;

 /**
  * Clears the running flag and zeroes the wait, so the loop exits within about a second. A batch
  * already sending stops before its next event.
  */
 public void stopNow() {
  stillRunning = false;
  SLEEP_SECONDS = 0;
 }

 /**
  * Zeroing the wait ends the current sleep early; the next cycle sets it back to the default.
  */
 public void transferNow() {
  SLEEP_SECONDS = 0;
 }

 @Override
 public void run() {
  stillRunning = true;
  cycle = 0;
  while (stillRunning) {
   cycle++;
   SLEEP_SECONDS = (cycle == 1) ? 2 : SLEEP_SECONDS_DEFAULT;
   // Sleeping in one-second steps re-reads SLEEP_SECONDS each time, which is what lets stopNow and
   // transferNow cut the wait short.
   for (int i = 0; i < SLEEP_SECONDS; i++) {
    try {
     Thread.sleep(1000);
    } catch (InterruptedException ex) {
     // An interrupt ends the loop for good rather than starting another cycle.
     stillRunning = false;
     return;
    }
   }
   plugin.refreshSurveySequence();
     SurveyManagerPlugin.PauseReason pauseReason = plugin.isTransferPaused();
     plugin.receiveTransferPauseStatus(pauseReason);
     // The pause status has already been reported, so only this cycle is skipped; the loop keeps
     // running.
     if (pauseReason != SurveyManagerPlugin.PauseReason.notpaused) {
      continue;
     }
      SurveyManagerDataStoreFileIndexing.VehicleIndex vehIndex = plugin.dataStore.getVehicleData();
      if (vehIndex == null) {
       continue;
      }
      // Builds day timestamps newest first; with DAYS_TO_SEND = 3 they are now, now minus one day
      // and now minus two days.
      long[] dates = new long[DAYS_TO_SEND];
      dates[0] = System.currentTimeMillis();
      for (int dateIndex = 1; dateIndex < dates.length; dateIndex++) {
       dates[dateIndex] = dates[dateIndex - 1] - RawFmtUtils.MSEC_IN_DAY;
      }
      List<FieldTeamEvent> evts = getUntransmittedEvents(vehIndex, dates);
      if (evts.size() > 0) {
       CycleBatchData cycleData = new CycleBatchData(cycle, vehIndex, evts);
       SurveyManagerPlugin.TransferPath path = plugin.getTransferPath();
       if (!path.canWork()) {
        plugin.receiveTransferNoActionTaken(cycleData.cycle + " Directory not set");
       } else {
        plugin.receiveTransferInfo(cycleData.cycle + " Transferring " + cycleData.events.size() + " events");
        sendBatch(path, cycleData);
       }
      }
      else {
       // A null message reports that the cycle found nothing to send.
       plugin.receiveTransferNoActionTaken(null);
      }
   }
  }

  /**
   * Sends events in list order and reports progress as a 1-based position, for example
   * "Transferred 2 of 5". A failure on one event is reported and the loop moves on to the next.
   */
  private void sendBatch(SurveyManagerPlugin.TransferPath path, CycleBatchData cycleData) {
   int i = 0; int total = cycleData.events.size();
   for (FieldTeamEvent e : cycleData.events) {
    if (!stillRunning) {
     break;
    }
    i++;
    long startThisEffort = System.currentTimeMillis();
    boolean success = false;
    try {
     sendOneEvent(path, cycleData.getVehicleID(), e);
     success = true;
    } catch (Exception ex) {
     receiveTransferError(ex, e, startThisEffort);
    }
    // The event is marked transferred only after sendOneEvent returns without throwing.
    if (success) {
     receiveTransferOK(e, startThisEffort, i, total);
    }
   }
  }

  /**
   * Sends a single event for the given vehicle.
   * @return the response of the transfer
   */
  abstract protected Object sendOneEvent(SurveyManagerPlugin.TransferPath path, String fieldVehicleID, FieldTeamEvent e) throws Exception;
  
  /**
   * Collects, for each date in turn, the events whose transmitted flag is false.
   */
  private List<FieldTeamEvent> getUntransmittedEvents(SurveyManagerDataStoreFileIndexing.VehicleIndex vehIndex, long[] dates) {
   ArrayList<FieldTeamEvent> result = new ArrayList<FieldTeamEvent>();
   if (vehIndex == null) {return result;}
   for (long date: dates) {
    for (FieldTeamEvent e : vehIndex.getEventsForDate(date)) {
     if (!e.getTransmitted()) {
      result.add(e);
     }
    }
   }
   return result;
  }

  static class CycleBatchData {
   final int cycle;
   final SurveyManagerDataStoreFileIndexing.VehicleIndex vehIndex;
   final List<FieldTeamEvent> events;

   private CycleBatchData(int cycle, SurveyManagerDataStoreFileIndexing.VehicleIndex vehIndex, List<FieldTeamEvent> events) {
    this.cycle = cycle;
    this.vehIndex = vehIndex;
    this.events = events;
   }

   public String getVehicleID() {
    return vehIndex.getID();
   }
  }
  
  /**
   * If marking the event as transferred fails, the failure is reported as a transfer error with
   * the elapsed milliseconds. The event then stays untransmitted and is sent again in a later
   * cycle.
   */
  private void receiveTransferOK(FieldTeamEvent evt, long startThisEffort, int i, int total) {
    try {
      plugin.dataStore.setEventWasTransferred(evt);
      plugin.receiveTransferInfo("Transferred " + i + " of " + total);
    } catch (Exception ex) {
      plugin.receiveTransferError(ex, evt, System.currentTimeMillis()-startThisEffort);
    }
  }
  
  private void receiveTransferError(Exception ex, FieldTeamEvent evt, long startThisEffort) {
    // Converts the start timestamp into the elapsed milliseconds that the plugin receives.
    plugin.receiveTransferError(ex, evt, System.currentTimeMillis()-startThisEffort);
  }
}

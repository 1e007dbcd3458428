/*
 * Delivers events by copying files into path.dir/vehicleID/dateStr, creating the folders as
 * needed. The event's source data file is always copied. Its file to send is copied only when the
 * existing destination copy is shorter than the source.
 */
package solvedex.filemanager.surveys;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.fieldteam.surveys.FieldTeamEvent;

import java.io.File;

/**
 * Copies events into
 *  (path.dir)/<vehicleID>/<dateStr>/
 */

public class TransferToServer_LocalFileSystem extends TransferToServer_Abstract {

 @Override
 protected Object sendOneEvent(SurveyManagerPlugin.TransferPath path, String vehicleID, FieldTeamEvent e) throws Exception {
   File destDir = new File(new File(path.dir, vehicleID),e.getDateStr());
   // Creates any missing parent folders; if they already exist, nothing changes.
   destDir.mkdirs();
   File destTxnFile =  new File(destDir, e.sourceDataFile.getName());
   CopyUtils.copy(e.sourceDataFile, destTxnFile);
   if (e.getFileToSend() != null) {
     File destRawFile = new File(destDir,e.getFileToSend().getName());
     // A destination that does not exist has length 0, so it is always copied; a copy of equal or
     // greater length is left alone.
     if (destRawFile.length() < e.getFileToSend().length()) {
      CopyUtils.copy(e.getFileToSend(),destRawFile);
     }
   }
   return "OK";
  }
 }

/*
 * Parses the lines of a DOS-style directory listing into records that hold a file's timestamp,
 * byte size and name. load reads the text from a file and convertText reads it from a string. Both
 * pass it through loadLines and then hand the line list to convert, which parses each line with
 * convertToDOS and keeps only the lines that parse. The boolean flag chooses whether the first
 * date part is the day or the month. A parsed record can then become a VideoCameraFile, with an
 * optional shift of its clock.
 */
package solvedex.othersysteminterfaces;

import connectorapi.domod.CountDataFile;

import solvedex.domod.VideoCameraFile;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DosToSolvedexFileConverter {
	
	public static class DOSFileRec extends CountDataFile {
		/**
		 * Copies the name, size and timestamp. A nonzero offset moves the time through a calendar,
		 * hours first and then minutes, and either offset may be negative. For example, 14:30 with
		 * addHours -1 and addMinutes 30 gives 13:30 and then 14:00.
		 */
		public VideoCameraFile toVideoCameraFile(int addHours,int addMinutes) {
			VideoCameraFile result=new VideoCameraFile(super.fileName);
			if (addHours==0 && addMinutes==0) {
				result.date=super.date;
			} else {
				GregorianCalendar gc=RawFmtUtils.newGregorianCalendar(super.date);
				gc.add(Calendar.HOUR_OF_DAY, addHours);
				gc.add(Calendar.MINUTE, addMinutes);
				result.date=gc.getTimeInMillis();
			}
			result.size=size;
			return result;		
		}
	}
	
	/**
	 * Reads to end of stream and trims each line. Blank lines and lines of ten characters or fewer
	 * are dropped.
	 */
	private List<String> loadLines(BufferedReader br) throws IOException {
	    ArrayList<String> result=new ArrayList<String>();
	    for (String line=br.readLine();line!=null;line=br.readLine()) {
	      line=line.trim();
	      if (line.length()>10) {
	        result.add(line);
	      }
	    }
	    return result;
	}

  public List<DOSFileRec> load(File dosFile,boolean aus_or_us_date) throws IOException {
    List<String> lines=null;
    BufferedReader br=new BufferedReader(new FileReader(dosFile));
    try {
      lines=loadLines(br);
    } finally {
      br.close();
    }
    return convert(lines,aus_or_us_date);
  }
  
  public List<DOSFileRec> convertText(String textBlob,boolean aus_or_us_date) throws IOException {
    List<String> lines=null;
    BufferedReader reader=new BufferedReader(new CharArrayReader(textBlob.toCharArray()));
    try {
      lines=loadLines(reader);
    } finally {
      reader.close();
    }
    return convert(lines,aus_or_us_date);
  }
  
  public List<DOSFileRec> convert(List<String> lines,boolean aus_or_us_date) {
    ArrayList<DOSFileRec> result=new ArrayList<DOSFileRec>();
    for (String line:lines) {
      line=line.trim();
      // Repeats the length filter from loadLines, so a list passed straight to convert is filtered
      // the same way.
      if (line.length()>10) {
        try {
          // Any exception drops only this line, such as a line with fewer than five fields or a
          // non-numeric date.
          DOSFileRec rec=convertToDOS(line,aus_or_us_date);
          result.add(rec);
        } catch (Exception e) {
          // lines that cannot be parsed are skipped
        }
      }
    }
    return result;
  }
  
  private DOSFileRec convertToDOS(String line,boolean aus_or_us_date) throws Exception {
    /* FORMAT EXAMPLE:
     * 7/05/2018  2:30 PM      4,057,216 RC2-pXL3-2rJZADcW-4on-2471--180705-143000.avi
     */
	  String[] fd=RawFmtUtils.split(line,' ');
	  // Splitting on single spaces leaves empty strings between runs of spaces, so these are
	  // dropped. The kept fields are, in order, date, time, AM/PM, size and name. Only the first
	  // space-free word of the name is used.
	  List<String> fields=new ArrayList<String>();
	  for (String field:fd) {
		  field=field.trim();
		  if (field.length()>0) fields.add(field);
	  }
	  int[] y_m_d_h_m=new int[5];
	  String[] date=RawFmtUtils.split(fields.get(0),'/');
	  y_m_d_h_m[0]=Integer.parseInt(date[2]);
	  // With "7/05/2018", a true flag gives day 7 and month 5. A false flag gives month 7 and day
	  // 5. The year is always the third part.
	  if (aus_or_us_date) {
	    y_m_d_h_m[1]=Integer.parseInt(date[1]);
	    y_m_d_h_m[2]=Integer.parseInt(date[0]);
	  } else {
      y_m_d_h_m[1]=Integer.parseInt(date[0]);
      y_m_d_h_m[2]=Integer.parseInt(date[1]);
	  }
	  String[] time=RawFmtUtils.split(fields.get(1),':');
	  y_m_d_h_m[3]=Integer.parseInt(time[0]);
	  y_m_d_h_m[4]=Integer.parseInt(time[1]);
	  // Converts 12-hour time to 24-hour time: 2 PM becomes 14, 12 PM stays 12 and 12 AM becomes
	  // 0. Any marker other than "PM" is treated as AM.
	  if (fields.get(2).equals("PM")) {
	    if (y_m_d_h_m[3]!=12) {
	      y_m_d_h_m[3]=y_m_d_h_m[3]+12;
	    }
	  } else {
      if (y_m_d_h_m[3]==12) {
        y_m_d_h_m[3]=0;
      }	    
	  }
	  DOSFileRec result=new DOSFileRec();
	  // The calendar's month is zero-based, hence the minus one. Minutes are set separately
	  // because this factory takes only up to the hour.
	  java.util.GregorianCalendar gc = RawFmtUtils.newGregorianCalendar
	      (y_m_d_h_m[0], y_m_d_h_m[1]-1, y_m_d_h_m[2], y_m_d_h_m[3]);
	  gc.set(Calendar.MINUTE, y_m_d_h_m[4]);
	  result.date=gc.getTimeInMillis();
	  // Thousands separators are removed before parsing, so "4,057,216" becomes 4057216.
	  result.size=Long.parseLong(fields.get(3).replace(",", ""));
	  result.fileName=fields.get(4);
	  return result;
  }
  
	
}

/*
 * Renders imported videos as text lines and writes them to a file. CSV gives one line per video
 * with name, byte size, ISO start time and duration in seconds, and no header row. JSON gives a
 * bracketed array with one object per line. print picks the format through the constant's
 * toStrings, then stores the lines.
 */
package solvedex.filemanager.scripts.videotools;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.SimpleJSONWriter;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ListVideoFormatEnum
{
	CSV
	{public List<String> toStrings(List<VideoImportFile> inputs)
		{
			ArrayList<String> lines = new ArrayList();
		
			for(VideoImportFile f : inputs)
			{
				StringBuilder line= new StringBuilder();
				line.append(f.mp4.getName());
				line.append(',');
				line.append(f.mp4.length());
				line.append(',');
				line.append(RawFmtUtils.ISO8601_format(f.fileName.getStartTime()));
				line.append(',');
				line.append(f.getDurationSeconds());
				
				lines.add(line.toString());
			}
			return lines;
		}		
	},
	JSON
	{public List<String> toStrings(List<VideoImportFile> inputs)
		{
			ArrayList<String> lines = new ArrayList();
		
			lines.add("[");	
			
			for(int i=0; i<inputs.size(); i++)
			{
				Map<String, Object> jsonF = toMap(inputs.get(i));
					
				StringBuilder line= new StringBuilder();
				line.append(SimpleJSONWriter.writeDataObject(jsonF));
				// A comma follows every object except the last, so three inputs give "[", two
				// lines ending in commas, one line without, then "]". An empty list gives only "["
				// and "]".
				if (i<inputs.size()-1) line.append(',');

				lines.add(line.toString());
			}

			lines.add("]");					
			return lines;
		}				

		private Map<String, Object> toMap(VideoImportFile f)
		{
			Map<String, Object> jsonF = new HashMap();	
			
			jsonF.put("name", f.getName());
			jsonF.put("duration", f.getDurationSeconds());
			// Keeps only the first 16 characters of the formatted start time. A shorter string
			// would throw StringIndexOutOfBoundsException.
			jsonF.put("starttime", RawFmtUtils.ISO8601_format( f.getStartTime()).substring(0,16));
			jsonF.put("size", f.getLength());
			
			return jsonF;

		}
	};
	
	abstract public List<String> toStrings(List<VideoImportFile> inputs);
	public void print(List<VideoImportFile> inputs, File output) throws IOException
	{
		List<String> lines = toStrings(inputs);
		CopyUtils.storeStrings(lines, output );
	}
	
}

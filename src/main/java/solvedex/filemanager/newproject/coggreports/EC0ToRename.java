package solvedex.filemanager.newproject.coggreports;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;

public class EC0ToRename extends FileToRename {
	EC0ToRename(File f) {
		super();
		this.file = f;
	}
	
	File ec0() {
		return file;
	}
	
	@Override
	public String toString() {
		return this.stationFields.stationID + "\t" + RawFmtUtils.ISO8601_DATEONLY_format(startTime) + "\t" + this.ec0().getName() + "\t" + stationFields.getEC0Filename();
	}
	
	/**
	 * @return The file that was copied to
	 * @throws IOException if the target file already exists or the copy fails
	 */
	public File copyTo(File dir) throws IOException {
		File result = new File(dir, stationFields.getEC0Filename());
		if (result.exists())
			throw new IOException("File exists " + dir.getName() + "/" + result.getName());
		CopyUtils.copy(this.ec0(), result);
		return result;
	}

}

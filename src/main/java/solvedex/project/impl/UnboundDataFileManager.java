package solvedex.project.impl;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.UnboundFile;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.ps.ProjectFileIndex;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Just keep the data completely separate (and simple) so it can be moved back to the bound dir easily.
 * <p>
 * File manipulations in the unbound location of the {@link ProjectFileIndex}.
 *
 *
 */
public class UnboundDataFileManager {

	/**
	 * Operates only on paths from this index. Every move is a plain File.renameTo, which can fail
	 * across file systems and returns false rather than throwing.
	 */
	private final ProjectFileIndex pfi;
	public UnboundDataFileManager(ProjectFileIndex pi) {
		this.pfi = pi;
	}
	
	
	

	/**
	 * List the Images
	 *  
	 */
	public List<UnboundFile> listImages() {
		return listAny(UnboundFile.UnboundFileType.image, false);
	}


	/**
	 * List the files
	 * @param addSubdirs 
	 */
	public List<UnboundFile> list(boolean addSubdirs) {
		return listAny(UnboundFile.UnboundFileType.other, addSubdirs);
	}

	/**
	 * 
	 * @param ubft
	 * @param addSubdirs also list the files of every unbound sub directory.
	 */
	public List<UnboundFile> listAny(UnboundFile.UnboundFileType ubft, boolean addSubdirs) {
		ArrayList<UnboundFile> result = new ArrayList<UnboundFile>();
		// unbound root listing
		File[] unboundRawData = pfi.listUnboundRawData(ubft);
		if (unboundRawData != null) {
			for (File f : unboundRawData) {
				UnboundFile ubf = new UnboundFile(f, ubft);
				result.add(ubf);
			}
		}
		
		
		if (addSubdirs) {
			// sub dir listing
			UnboundFile.UnboundFileType unboundFileType;
			// Each sub directory name must match an UnboundFileType constant, otherwise valueOf
			// throws IllegalArgumentException.
			for (String sD : ProjectFileIndex.ProjectFolderEnum.unbound.subDirs()) {
				unboundFileType = UnboundFile.UnboundFileType.valueOf(sD);
				unboundRawData = pfi.listUnboundRawData(unboundFileType);
				if (unboundRawData != null) {
					for (File f : unboundRawData) {
						UnboundFile ubf = new UnboundFile(f, unboundFileType);
						result.add(ubf);
					}
				}
			}
		}
		
		
		return result;
	}

	
	/**
	 * Will store the source file. For instance, an IMage
	 * @param asUnboundFileName
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public File saveTo(String asUnboundFileName, InputStream in) throws Exception {
		// A null type puts the file in the unbound root; the parent is not created here, unlike
		// save(UnboundFile).
		File unboundFile = pfi.getUnboundRawData(null, asUnboundFileName);
		CopyUtils.copy(in, unboundFile);
		return unboundFile;
		
	}

	/**
	 * 
	 * @param asUnboundFileName
	 * @param countData to create a file from
	 * @throws Exception
	 */
	public void saveTo(String asUnboundFileName, RawTrafficData countData) throws Exception {
		File unboundFile = pfi.getUnboundRawData(null, asUnboundFileName);
		RawTrafficDataFileTXTEncoder.writeData(unboundFile, countData);

	}
	/**
	 * copies a file into the right location.
	 * @param result to save. Does not change the source of the file.
	 * @return
	 */
	public File save(UnboundFile result) throws Exception {
		File unboundFile = pfi.getUnboundRawData(result.fileType, result.getName());
		unboundFile.getParentFile().mkdirs();
		CopyUtils.copy(result.getSourceFile(), unboundFile);
		return unboundFile;
	}

	public RawTrafficDataFilename bindGCRawData(String fileName, String overrideStationID) throws Exception {
		RawTrafficDataFilename result = new RawTrafficDataFilename();
		
		// The stored bound name comes from the parsed form, so an override station ID renames the
		// file as it is bound.
		boolean canParse = result.fromString(fileName);
		
		if (!canParse) throw new Exception("File name cannot be parsed");
		
		if (overrideStationID != null) {
			result.setStationID(overrideStationID);
		}
		
		File unboundFile = pfi.getUnboundRawData(null, fileName);
	
		File newFile = pfi.getBoundRawData(result.toString());
		
		boolean didMove = unboundFile.renameTo(newFile);
		 
		if (!didMove) throw new Exception("File cannot be moved to bound directory");
		
		return result;
	}

	public UnboundFile unbindGCRawFile(String fileName) throws Exception {
		File boundFile = pfi.getBoundRawData(fileName);
		File newFile = pfi.getUnboundRawData(null, fileName);
		// The rename result is ignored, so the returned entry may point to a file that was never
		// moved.
		boundFile.renameTo(newFile);
		
		return new UnboundFile(newFile, UnboundFile.UnboundFileType.other);

	}

	/** Deletes the file.
	 * @param fileName file NAME, optionally prefixed with its sub directory type and "/".
	 * @return
	 */
	public boolean delete(String fileName) {
		// "image/a.jpg" targets the image sub directory; any other count of parts, including three
		// or more, is treated as a plain root name. An unknown type throws from valueOf rather
		// than returning null.
		String[] subDir = fileName.split("/");
		File unboundFile= null;
		
		if (subDir.length == 2) {
			UnboundFile.UnboundFileType subDirType = UnboundFile.UnboundFileType.valueOf(subDir[0]);
			if (subDirType != null) {
				unboundFile = pfi.getUnboundRawData(subDirType, subDir[1]);
			}
		} else {
			unboundFile = pfi.getUnboundRawData(null, fileName);
		}
		return unboundFile.delete();
	}


	public boolean moveToUnboundDir(String fileName, UnboundFile.UnboundFileType subDir) {
		// Only names the type recognizes are moved; the source is always in the unbound root.
		if (!subDir.recognizedFilename(fileName)) return false;
		
		File unboundFile = pfi.getUnboundRawData(null, fileName);
		File videoFile = pfi.getUnboundRawData(subDir, fileName);
		
		return unboundFile.renameTo(videoFile);
		
	}

}

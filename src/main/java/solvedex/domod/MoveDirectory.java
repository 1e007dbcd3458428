/*
 * Moves a file or directory and returns any failure as a Throwable instead of throwing it, with
 * null meaning success. When the two paths are on different Windows drive letters, it copies the
 * tree and then deletes the source. Otherwise it uses a single atomic Files.move that replaces an
 * existing target.
 */
package solvedex.domod;

import com.vaultagemedia.apputils.TreeCopy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BiFunction;

public class MoveDirectory implements BiFunction<File,File,Throwable> {

	@Override
	public Throwable apply(File from, File to) {
		Path didChange = null;
		int amountMoved=0;

		try {

			// Canonical paths are used so that relative paths also show their drive letter.
			if (this.isWindowsDifferentDrives(from.getCanonicalPath(), to.getCanonicalPath())) {

				amountMoved = moveTheLongWay(from,to);

			}else {

				didChange =  Files.move(from.toPath(),to.toPath(), StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);
			}
		}catch(Exception E) {
			return E;
		}
		return null;
	}

	private boolean isWindowsDifferentDrives(String from, String to) {
		// A path with no drive letter at index 1, such as /home/x, is treated as being on the same
		// volume.
		if(from.charAt(1)!=':') {
			return false;
		}

		if(to.charAt(1) !=':'){
			return false;
		}
		return from.charAt(0)!=to.charAt(0);

	}

	/**
	 * copies the tree to the destination, then deletes the source
	 */
	private int moveTheLongWay(File from, File to) throws IOException,Exception {
		to.mkdirs();
		TreeCopy tc = new TreeCopy();
		tc.copy(from.getCanonicalPath(), to.getCanonicalPath());
		// Deletion runs only after the copy returns without throwing.
		return TreeCopy.deleteTree(from);
	}

}

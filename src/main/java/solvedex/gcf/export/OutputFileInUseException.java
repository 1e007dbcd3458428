package solvedex.gcf.export;

import java.io.File;
import java.io.IOException;

/** An output file exists and cannot be replaced, typically because another program has it open. */
public class OutputFileInUseException extends IOException {

	private static final long serialVersionUID = 1L;

	public final File file;

	public OutputFileInUseException(File file) {
		super(file.getAbsolutePath());
		this.file = file;
	}
}

/*
 * Lists the report operations. For each one it gives the kind of input and output path needed, the
 * prompt labels and a check run on the chosen paths. getOutputType defaults to directory;
 * RENAMEEC0 and RELAY_PDF override it to none, so no output path is asked for.
 */
package solvedex.filemanager.newproject.coggreports;

import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.io.IOException;

public enum op_enum implements IdDesc {
	REGISTER("Register Content") {
		@Override
		public String getInputInfo() {
			return "MTE report Output directory";
		}

		@Override
		public InputType getInputType() {
			return InputType.directory;
		}

		@Override
		public String getOutputInfo() {
			return "Directory containing stationID subdirectories, each containing content files to merge";
		}

		@Override
		public void assertInputAndOutput(File input, File output) throws Exception {
			if (!input.exists())
				throw new IOException("Input path does not exist " + input.getAbsolutePath());
		}
	},
	IMAGES("Get Images") {
		@Override
		public String getInputInfo() {
			return "";
		}

		@Override
		public InputType getInputType() {
			return InputType.none;
		}

		@Override
		public String getOutputInfo() {
			return "Where to download images to";
		}

		@Override
		public void assertInputAndOutput(File input, File output) throws Exception {
		}
	},
	MERGERTF("Merge RTF") {
		@Override
		public String getInputInfo() {
			// Reuses REGISTER's output label, so both prompts show the same text.
			return REGISTER.getOutputInfo();
		}

		@Override
		public InputType getInputType() {
			return InputType.directory;
		}

		@Override
		public String getOutputInfo() {
			return "Directory to store merged RTF reports";
		}

		@Override
		public void assertInputAndOutput(File input, File output) throws Exception {
			// Rejects a missing path or a plain file; output was prompted because this constant
			// keeps the default directory output type.
			if (!output.exists() || output.isFile())
				throw new IOException("Output path does not exist " + output.getAbsolutePath());
		}
	},
	RENAMEEC0("Package Raw Files") {
		@Override
		public String getInputInfo() {
			return "Directory containing EC0 files";
		}

		@Override
		public InputType getInputType() {
			return InputType.directory;
		}

		@Override
		public InputType getOutputType() {
			return InputType.none;
		}

		@Override
		public String getOutputInfo() {
			return "Directory to store renamed EC0 files";
		}

		@Override
		public void assertInputAndOutput(File input, File output) throws Exception {
			if (!input.exists() || input.isFile())
				throw new IOException("Input path does not exist " + input.getAbsolutePath());
		}
	},
	RELAY_PDF("Package PDFs for Relay") {
		@Override
		public String getInputInfo() {
			return "Directory containing PDFs";
		}

		@Override
		public InputType getInputType() {
			return InputType.directory;
		}

		@Override
		public InputType getOutputType() {
			return InputType.none;
		}

		@Override
		public String getOutputInfo() {
			return "Directory to store zip file";
		}

		@Override
		public void assertInputAndOutput(File input, File output) throws Exception {
			if (!input.exists() || input.isFile())
				throw new IOException("Input path does not exist " + input.getAbsolutePath());
		}
	};

	op_enum(String d) {
		this.desc = d;
	}

	private final String desc;

	@Override
	public String getId() {
		// Returns the constant name, which op_enum.valueOf turns back into the constant.
		return this.name();
	}

	@Override
	public String getDescription() {
		return desc;
	}

	public abstract String getInputInfo();

	public abstract InputType getInputType();

	/**
	 * The wizard prompts for an output directory whenever this is not none.
	 */
	public InputType getOutputType() {
		return InputType.directory;
	}

	public abstract String getOutputInfo();

	public abstract void assertInputAndOutput(File input, File output) throws Exception;
}

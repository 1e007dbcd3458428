/*
 * Base for describing a command line: subclasses supply the executable and build the ordered token
 * list in toCommandList, from which toCommandArray and toString are both derived. The nested
 * SwitchParam types each hold one optional setting, where null means unset and reset returns it to
 * null; subclasses read them when they assemble the list.
 */
package nortetec.ffmpeg;

import java.io.File;
import java.util.List;

/**
 * <b>Generic Setting/Switch Support For Command-Line
 * Applications/Programs</b><br>
 * <br>
 * NOTE: At this point, does not support working directory.
 *
 */
public abstract class CLIExecutable {

	/**
	 * The path given at construction; getExe is a separate abstract accessor.
	 */
	public final File exe;

	public abstract String getExe();

	public CLIExecutable(String pathToExe) {
		this(new File(pathToExe));
	}

	public CLIExecutable(File pathToExe) {
		this.exe = pathToExe;
	}

	public String[] toCommandArray() {
		List<String> commands = toCommandList();
		String[] result = new String[commands.size()];
		commands.toArray(result);
		return result;
	}

	@Override
	public String toString() {
		List<String> cmds = toCommandList();
		return toCommandLine(cmds);
	}

	/**
	 * Joins tokens with single spaces and no quoting, so [ffmpeg, -i, a b.avi] becomes ffmpeg -i a
	 * b.avi; trim removes the trailing space.
	 */
	private static String toCommandLine(List<String> cmds) {
		StringBuilder result = new StringBuilder();
		for (String c : cmds) {
			result.append(c);
			result.append(' ');
		}
		return result.toString().trim();
	}

	public abstract List<String> toCommandList();

	public abstract void reset();

	public static abstract class SwitchParam {
		public abstract boolean isSet();

		public abstract void reset();

	}

	public static class StringSwitchParam extends SwitchParam {
		public String line;

		@Override
		public boolean isSet() {
			return this.line != null;
		}

		@Override
		public void reset() {
			this.line = null;
		}

		@Override
		public String toString() {
			return line;
		}

		public String toQuotedPath() {
			return toQuotedPath(line);
		}

		/**
		 * Quotes only when a space is present: my clip.avi becomes "my clip.avi" and clip.avi is
		 * unchanged; a null string throws NullPointerException.
		 */
		protected static String toQuotedPath(String s) {
			if (s.indexOf(' ') > -1) {
				return '"' + s + '"';
			}
			return s;
		}

	}

	public static class BooleanSwitchParam extends SwitchParam {

		/**
		 * Three states: null while unset, true or false; asCapitalized returns null while unset.
		 */
		protected Boolean y_or_n;

		public void yes() {
			this.y_or_n = true;
		}

		public void no() {
			this.y_or_n = false;
		}

		@Override
		public boolean isSet() {
			return y_or_n != null;
		}

		public void reset() {
			this.y_or_n = null;
		}

		public void set(boolean value) {
			if (value)
				yes();
			else
				no();
		}

		public String asCapitalized() {
			if (!isSet())
				return null;
			return y_or_n ? "True" : "False";
		}
	}

	public static class NumericSwitchParam extends SwitchParam {
		Number value;

		@Override
		public boolean isSet() {
			return value != null;
		}

		@Override
		public void reset() {
			value = null;
		}

		@Override
		public String toString() {
			return value != null ? value.toString() : null;
		}

		/**
		 * Any number is stored as a Double, so setting 25 makes toString give 25.0.
		 */
		public void set(double d) {
			value = Double.valueOf(d);
		}
	}

	public static class FileSwitchParam extends StringSwitchParam {

		public File file;

		/**
		 * Counts as set when either the text line or the file is present.
		 */
		@Override
		public boolean isSet() {
			return line != null || file != null;
		}

		/**
		 * The file, as an absolute path, takes priority over the text line.
		 */
		@Override
		public String toQuotedPath() {
			if (file != null)
				return toQuotedPath(file.getAbsolutePath());
			else
				return super.toQuotedPath();
		}

		@Override
		public String toString() {
			if (file != null)
				return file.getAbsolutePath();
			else
				return super.toString();
		}

		public void setFile(File f) {
			this.file = f;
			this.line = null;// <-- setting this to null so it is not double-reported
		}

		public void reset() {
			this.file = null;
			super.reset();
		}
	}

}

package solvedex.gcfreader.pdf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * wkhtmltopdf is an external binary/executable (See http://www.wkhtmltopdf.org/ on how to obtain it) which is used to convert html files into pdfs.
 * This class is used to create a command for running the exe and convert all the html-formatted reports into one pdf document. Configuration options can also be manipulated here.
 */
public class wkhtmltopdf
{
	/** External binary/executable */
	private final File exe;
	/**
	 * Cached absolute path; getExe() uses it only when exe is null.
	 */
	private String exeStr;
	/** List of files that need to be converted from html to pdf. */
	private final List<File> htmlFiles = new ArrayList<File>();
	/** Output file */
	private File outputPDF;
	
	/**
	 * Create an instance of wkhtmltopdf using the full path to the wkhtmltopdf.exe 
	 * on the file system (most likely installed by the user).
	 */
	public wkhtmltopdf(String rootExe)
	{
		this.exe = new File(rootExe);
		this.exeStr = exe.getAbsolutePath();
	}

	// only called from create() below, where we want
	// to programmatically test this class, especially the command string
	// that is generated
	private wkhtmltopdf()
	{
		this.exe = null;
		this.exeStr = null;
	}

	/**
	 * create a mock object of wkhtmltopdf, where the exe file might not need
	 * to exist
	 */
	public static wkhtmltopdf create(String exePath, File[] htmlFiles, boolean useQuoteMarksAroundFilenames, File outputPDF)
	{
		wkhtmltopdf w = new wkhtmltopdf();

		// Only the path string is kept; exe stays null, so exists() returns false and getExe()
		// returns this string.
		w.exeStr = exePath.toString();
		w.options.useQuoteMarksAroundFilenames=useQuoteMarksAroundFilenames;
		w.outputPDF = outputPDF;
		for(File file: htmlFiles){
			w.htmlFiles.add(file);
		}
		
		return w;
	}
	
	/** Check if the wkhtmltopdf exe exists in the filesystem. */
	public boolean exists()
	{
		if (exe == null)
			// mock object: no real executable is known
			return false;
		
		return exe.exists();
	}
	
	/** Get the full path to the executable. */
	public String getExe()
	{
		if (this.exe != null && this.exe != null)
			return this.exe.getAbsolutePath();
		else
			return this.exeStr;
	}

	/**
	 * Set the output file name and the single input file.
	 * 
	 * @param html html page to convert.
	 * @param outputPDF PDF to be made from the input.
	 */
	public void setFile(File html, File outputPDF)
	{
		this.outputPDF = outputPDF;
		htmlFiles.clear();

		htmlFiles.add(html);
	}

	/**
	 * Set the output file name and the directory.
	 * 
	 * @param pagesDir Directory containing htmls.
	 * @param outputPDF PDF to be made from the input.
	 */
	public void setDirectory(File pagesDir, File outputPDF)
	{
		this.outputPDF = outputPDF;
		htmlFiles.clear();
		
		File []files = pagesDir.listFiles();
		// listFiles() returns null when pagesDir is not a readable directory; the list is then
		// left empty, but the output file is still set.
		if (files == null)
			return;
		
		for(File f: files){
			// The name only has to end in "html", so ".xhtml" files match too, while ".htm" files
			// are skipped.
			if (f.getName().endsWith("html"))
				htmlFiles.add(f);
		}
		
		// Files sort by the number before the last dot, so "10.html" follows "2.html" rather than
		// preceding it as text order would.
		Collections.sort(htmlFiles,new wkhtmltopdf_comparator());
	}

	@Override
	public String toString()
	{
		return getShortCommand();
	}
	
	private StringBuilder newCommandStub(String exePath)
	{
		StringBuilder result =  new StringBuilder(exePath);
		
		// options are placed before the input filenames
		if (options.isLandscape())
		{
			result.append(" -O landscape");
		}
		
		if (options.useDelay())
		{
			long milliseconds = options.computeDelay(htmlFiles);
			result.append(" --javascript-delay " + milliseconds);
		}

		if (options.window_status != null)
			// waits for script to complete, then produces the pdf
			result.append(" --window-status " + options.window_status);

		return result;
	}
	
	public String getLongCommand()
	{
		StringBuilder cmdLong = newCommandStub(getExe());
		for(File file: htmlFiles){
			cmdLong.append(' ');
			appendFilename(file.getAbsolutePath(), cmdLong);
		}

		// output filename comes last
		cmdLong.append(' ');
		// outputPDF must be set by setFile, setDirectory or create before a command is built;
		// otherwise this throws NullPointerException.
		appendFilename(outputPDF.getAbsolutePath(), cmdLong);

		return cmdLong.toString();
	}

	public String getShortCommand()
	{
		StringBuilder cmdShort = newCommandStub(getExe());
		for(File file: htmlFiles){
			cmdShort.append(' ');
			// Only bare names are written, so this command works only when run from the directory
			// that holds the html files.
			appendFilename(file.getName(), cmdShort);
		}

		// output filename comes last
		cmdShort.append(' ');
		// The output path stays absolute even in the short form.
		appendFilename(outputPDF.getAbsolutePath(), cmdShort);
 
		return cmdShort.toString();
	}

	private void appendFilename(String fileName, StringBuilder result)
	{
		if (options.useQuoteMarksAroundFilenames)
			result.append('"');

		result.append(fileName);

		if (options.useQuoteMarksAroundFilenames)
			result.append('"');
	}

	public String[] getLongCommandAsArray()
	{
		return _getCommandAsArray(false);
	}

	public String[] getShortCommandAsArray()
	{
		return _getCommandAsArray(true);
	}

	private String[] _getCommandAsArray(boolean shortOrLong)
	{
		ArrayList<String> result = new ArrayList<String>();
		
		// Each argument is its own array element, so no quoting is added here, unlike the string
		// commands.
		result.add(getExe());

		if (options.isLandscape())
		{
			result.add("-O");
			result.add("landscape");
		}

		if (options.useDelay())
		{
			result.add("--javascript-delay");
			result.add(java.lang.Long.toString(options.computeDelay(htmlFiles)));
		}

		if (options.window_status != null)
		{
			result.add("--window-status");
			result.add(options.window_status);
		}

		for (File file: htmlFiles)
		{
			if (shortOrLong)
				result.add(file.getName());
			else
				result.add(file.getAbsolutePath());
		}

		result.add(outputPDF.getAbsolutePath());
		
		String [] array =  new String[result.size()];
		result.toArray(array);
		return array;
	}

	static class wkhtmltopdf_comparator implements Comparator<File>
	{
		@Override
		public int compare(File o1, File o2)
		{
			int n1 = extractNumber(o1.getName());
			int n2 = extractNumber(o2.getName());

			// Subtraction is used as the ordering; two numbers with opposite signs and large
			// magnitudes could overflow int and reverse the order.
			int result = n1 - n2;
			return result;
		}
		
		private int extractNumber(String name)
		{
			// Names without a dot, or with a non-numeric stem, compare as 0, so they sort with
			// "0.html" and keep their relative order because the sort is stable.
			int i = 0;
			try
			{
				int start = 0;
				int end = name.lastIndexOf('.');
				String number = name.substring(start, end);
				i = Integer.parseInt(number);
			}
			catch (Exception e)
			{
				i = 0;
			}
			return i;
		}
	}
	
	/** Options passed in to the executable. */
	public static class wkhtmltopdf_Options
	{
		// milliseconds to wait per page for JavaScript to finish
		public int javascript_delay = 200;

		public boolean useDelay()
		{
			// A window status takes over from the fixed delay, so the two options never appear
			// together in the command.
			return javascript_delay > 0 && window_status == null;
		}
		
		/** Total delay: the per-page delay times the number of pages. */
		public long computeDelay(List<File> htmlFiles)
		{
			// With the default 200 ms and 12 pages this gives 2400 ms. The multiplication is in
			// int before widening to long.
			return htmlFiles.size() * javascript_delay;
		}

		private boolean useQuoteMarksAroundFilenames = true;

		public String window_status;

		// isLandscape() is true while orientation is false
		public boolean orientation = false;
		public boolean isLandscape()
		{
			// With the default orientation=false, every command includes "-O landscape" unless
			// orientation is set to true.
			return ! orientation;
		}
	}
	public class CommandVariant
	{

	}

	public final wkhtmltopdf_Options options = new wkhtmltopdf_Options();
}

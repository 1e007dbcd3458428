/*
 * Builds a Windows batch script that converts folders of numbered HTML pages into PDFs. doExec
 * resolves the executable, the HTML parent directory, the PDF output directory and the batch file
 * through the engine's file builder, and creates any missing output folders. printWindowsBatFile
 * then writes one SET line for the executable. For each subdirectory of the HTML parent, it adds a
 * cd into that subdirectory's "pages" folder and a conversion command that produces one PDF named
 * after the subdirectory. Only .html page files are used, ordered by the number before their
 * extension.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.HTML2PDF;
import solvedex.gcfreader.NewFileBuilder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class generatepdf extends GCFMScriptedCommand {
	/**
	 * Name of the batch variable that holds the quoted executable path; it is handed to HTML2PDF
	 * so the generated commands can refer to the variable.
	 */
	private final static String EXE_PATH = "HTML_TO_PDF_EXE";

	private final HTMLFileFilter htmlFilter = new HTMLFileFilter();

	public generatepdf() {
		super.setDescription(
			true, //visible
			true, //advanced
			"Generate a BAT file used to create PDFs using wkhtmltopdf.exe"
		);
	}

	@Override
	public void setTypicalParams(TypicalParams objectParams) {
		objectParams.addPath("batfile", "Full path of the Windows .bat file output");
		objectParams.addPath("htmldir", "Directory that contains all of the output directories");
		objectParams.addPath("pdfout", "PDF output directory");
		objectParams.inlineParams
			.add("htmldir")
			.add("pdfout")
			.add("batfile");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		File exe = context.getEngine().getNewFileBuilder().newFile(context.uiService.getFS().getHtml2Pdf().getExe());

		File pdfOutDir = context.getEngine().getNewFileBuilder().newFile(context.substituteString(params, "pdfout"));
		// The PDF folder is created before the script is written, so the later conversion commands
		// have somewhere to write.
		if(pdfOutDir.exists() == false) {
			pdfOutDir.mkdirs();
		}

		File htmlInputParent = context.getEngine().getNewFileBuilder().newFile(context.substituteString(params, "htmldir"));
		File batFile = context.getEngine().getNewFileBuilder().newFile(context.substituteString(params, "batfile"));
		if(batFile.getParentFile().exists() == false) {
			batFile.getParentFile().mkdirs();
		}

		// Every entry of htmldir is passed on; plain files among them are skipped by the
		// isDirectory test in printWindowsBatFile.
		File[] parkDirs = htmlInputParent.listFiles();
		printWindowsBatFile(parkDirs, batFile, exe, pdfOutDir, context.getEngine().getNewFileBuilder());

		return "OK";
	}

	@SuppressWarnings("unused")
	private void printLinuxBatFile(File[] parkDirs, File batFile, File exe, File pdfOutDir, NewFileBuilder fileBuilder) throws Exception {
	}

	private void printWindowsBatFile(File[] allDirs, File batFile, File exe, File pdfOutDir, NewFileBuilder fileBuilder) throws Exception {
		// The first script line takes the form SET HTML_TO_PDF_EXE="<absolute exe path>", and
		// every later command depends on it.
		StringBuilder lineSET = new StringBuilder("SET ");
		lineSET.append(EXE_PATH);
		lineSET.append("=");
		lineSET.append('"');
		lineSET.append(exe.getAbsolutePath());
		lineSET.append('"');

		ArrayList<String> lines = new ArrayList<String>();
		lines.add(lineSET.toString());

		for(File dir : allDirs) {
			if(dir.isDirectory()) {
				File pagesDir = fileBuilder.newFile(dir, "pages");
				// A subdirectory named park7 gives the output file park7.pdf inside pdfOutDir.
				File parkPdfFile = fileBuilder.newFile(pdfOutDir, dir.getName() + ".pdf");

				File[] pagesArray = pagesDir.listFiles(htmlFilter);
				// Sorting is numeric rather than by name, so 2.html comes before 10.html, where
				// plain string order would reverse them.
				Arrays.parallelSort(pagesArray, new HTMLPageSorter());

				String command = HTML2PDF.toWindowsBatFileCommand(pagesArray, EXE_PATH, "ready_to_print", parkPdfFile);
				// A null command skips the directory entirely, so no cd line is written for it
				// either.
				if(command != null) {
					// The cd line is added just before its command, so that command runs inside
					// the pages directory.
					StringBuilder line = new StringBuilder("cd ");
					line.append(" \"");
					line.append(pagesDir.getAbsolutePath());
					line.append("\"");
					lines.add(line.toString());
					lines.add(command);
				}
			}
		}

		CopyUtils.storeStrings(lines, batFile);
	}

	private static class HTMLFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			// Directories whose names end in .html are rejected; only regular files count.
			if(file.isFile()) {
				return file.getName().endsWith(".html");
			}
			return false;
		}
	}

	private static class HTMLPageSorter implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			int n1 = extractNumber(o1.getName());
			int n2 = extractNumber(o2.getName());
			return n1 - n2;
		}

		/**
		 * Parses the text before the last dot as an int. For example, "12.html" gives 12.
		 * "cover.html" fails to parse and gives 0. A name with no dot makes substring throw, which
		 * also gives 0, so such pages sort together at the front.
		 */
		private int extractNumber(String name) {
			int i = 0;
			try {
				int s = 0;
				int e = name.lastIndexOf('.');
				String number = name.substring(s, e);
				i = Integer.parseInt(number);
			} catch(Exception e) {
				// name doesn't match the pattern
				i = 0;
			}
			return i;
		}
	}
}

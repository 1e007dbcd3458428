package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.WKChannelLayoutEnum;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.traffic.formats.RawFmtUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class StandardReportPerspectiveLoader {
	private final GCFReaderResourceFileHelper helper;
	private final String OFFSET = "/solvedex/filemanager/reportperspectives";
	private final Consumer<Throwable> onError;

	public StandardReportPerspectiveLoader(GCFReaderResourceFileHelper helper, Consumer<Throwable> onError) {
		this.helper = helper;
		this.onError = onError;
	}

	public List<StandardReportPerspective> load() {
		List<StandardReportPerspective> result = new ArrayList();

		try {
			List<Path> files = helper.listFiles(OFFSET, new MatchTextFile());
			for (Path p : files) {
				List<String> lines = CopyUtils.loadStrings(p);
				StandardReportPerspective e = load(p.getFileName().toString(), lines);
				result.add(e);
			}
		} catch (Exception ed) {
			debug(ed);
		}
		return result;
	}

	static class MatchTextFile implements Predicate<Path> {

		static String EXT = ".txt";

		@Override
		public boolean test(Path p) {
			return p.toString().endsWith(EXT);
		}
	}

	private StandardReportPerspective load(String fileName, List<String> lines) {
		WKChannelLayoutEnum layout = null;
		// A file with fewer than four lines throws on these index reads, and an unknown layout
		// name makes valueOf throw.
		if (lines.get(2).length() > 0) {
			layout = WKChannelLayoutEnum.valueOf(lines.get(2));
		}

		// Drops the last four characters, which are ".txt" for files chosen by MatchTextFile;
		// "daily.txt" gives the id "daily".
		String id = fileName.substring(0, fileName.length() - 4);
		String[] reportids = RawFmtUtils.split(lines.get(3), ',');
		return new StandardReportPerspective(id, lines.get(0), layout, reportids);
	}

	/**
	 * Returns only the report IDs of one perspective, or an empty array for a null ID or any load
	 * failure.
	 */
	public String[] load(String perspectiveID) {
		if (perspectiveID == null) {
			return new String[0];
		}

		try {
			String fileName = perspectiveID + MatchTextFile.EXT;
			List<String> lines = helper.loadStrings(OFFSET + "/" + fileName);
			return load(fileName, lines).getReportIDs();
		} catch (Exception ee) {
			debug(ee);
			return new String[0];
		}
	}

	private void debug(Exception e) {
		if (onError != null) {
			onError.accept(e);
		}
	}
}

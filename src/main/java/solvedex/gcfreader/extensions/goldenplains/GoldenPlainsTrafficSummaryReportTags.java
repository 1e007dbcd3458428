/*
 * Resolves template tags opened by "<gcfilemanager:" and closed by "/>" into report values. onTag
 * looks up the tag's GPTagCategoryEnum, converts the tag to CommonTagData and asks that category
 * for its value, passing the shared reportData and context fields, which must be assigned before
 * tags are processed.
 */
package solvedex.gcfreader.extensions.goldenplains;

import solvedex.filemanager.countbooks.export.html.TaggedFile.TagData;
import solvedex.filemanager.countbooks.export.html.TaggedFile.TagListener;
import solvedex.filemanager.htmltemplates.CommonTagData;
import solvedex.gcfreader.extensions.goldenplains.GoldenPlainsTrafficSummaryReport.GoldenPlainsTrafficSummaryReport_Context;

import java.util.function.Function;

public class GoldenPlainsTrafficSummaryReportTags implements TagListener {

	GoldenPlainsTrafficSummaryReportData reportData;
	GoldenPlainsTrafficSummaryReport_Context context;

	@Override
	public String getOpenTag() {
		return "<gcfilemanager:";
	}

	@Override
	public String getCloseTag() {
		return "/>";
	}

	@Override
	public char getSplitChar() {
		return 0;
	}

	@Override
	public Object onTag(final TagData tagData) throws Exception {
		GPTagCategoryEnum t = GPTagCategoryEnum.getCategory(tagData);
		// A tag with no matching category yields null.
		if (t == null)
			return null;

		CommonTagData ctd = t.toCommonTagData(tagData);
		return t.getValue(ctd, reportData, context);
	}

	@Override
	public Function<TagData, String> getFormatNull() {
		return null;
	}
}

package solvedex.gcfreader.reports.microstats;

import solvedex.filemanager.countbooks.export.html.TaggedFile;

import java.util.function.Function;

/**
 * Each HTML file is read twice: the first pass registers every distinct stat in the report, and
 * the second replaces each tag with its computed value.
 */
public class MicroStatTagReader implements TaggedFile.TagListener {
	public static class IncludedFileInfo {
		public String pageName;
	}

	public final MicroStatFactory factory;
	protected final MicroStatReport report;
	/**
	 * At tag handling time, we don't know if this is the first time or second time we've
	 * handled the HTML file. So use this flag to keep track of it.
	 */
	private boolean compiling_or_computing;

	public MicroStatTagReader(MicroStatFactory factory, MicroStatReport report) {
		this.factory = factory;
		this.report = report;
		this.compiling_or_computing = true;
	}

	public void setToCompute() {
		this.compiling_or_computing = false;
	}
	
	@Override
	public String getOpenTag() {
		return "<gcmicrostats:";
	}
	
	@Override
	public String getCloseTag() {
		return "/>";
	}
	
	@Override
	public char getSplitChar() {
		// 0 appears to mean there is no split character, because the tag body is split by hand in
		// onTag.
		return 0;
	}
	
	@Override
	public Function<TaggedFile.TagData,String> getFormatNull() {
		return new TaggedFile.FormatNullData_TXT();
	}

	@Override
	public Object onTag(TaggedFile.TagData tagData) throws Exception {
		/*
		 * The tag data is "NAME options", so split it at the space
		 */
		int pos = tagData.extraData.indexOf(' ');
		String name = null;
		if (pos>-1) {
			name = tagData.extraData.substring(0, pos);
		} else {
			name = tagData.extraData;
		}
		
		// Non-statistical tag names are checked first, so they take precedence over stat names.
		for(MicroStatNonStatisticalTag nsd : MicroStatNonStatisticalTag.values()) {
			if (name.equals(nsd.name())) {
				return nsd.convert(tagData, this);
			}			
		}
		
		MicroStatPlusKey statPlusKey = convertTagIntoMicroStat(name, tagData);
		// Stats are keyed so that identical tags share one stat and are computed once; the first
		// stat registered for a key wins.
		if (compiling_or_computing) {
			// first pass: register the stat if it isn't there yet
			if (!report.containsKey(statPlusKey.key)) {
				report.put(statPlusKey.key, statPlusKey.stat);
			}
			return null;
		} else {
			// This assumes the same tags were seen in the compile pass; a key that was never
			// registered gives a null stat and a NullPointerException.
			MicroStat stat = report.get(statPlusKey.key);
			if (statPlusKey.format!=null) {
				return statPlusKey.format.apply(stat.getAsDouble());
			}
			return stat.getAsDouble();
		}
	}

	
	
	/**
	 * Scan the set of HTML properties and replace context variables with their values where we can.
	 */
	private void convertContextVariables(MicroStatTagProperties props) {
		for(Object k : props.keySet()) {
			String value = props.getProperty(k.toString());
			// A null default means that values which are not variables, or are unresolved, are
			// left unchanged.
			String attributeValue = convertContextVariable(value, null);
			if (attributeValue!=null) {
				props.setProperty(k.toString(), attributeValue);
			}
		}
	}
	
	protected String convertContextVariable(String value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}

		// test if it's a variable
		if (!value.startsWith("${")) {
			return defaultValue;
		}

		int pos = value.indexOf('}');
		if (pos==-1) {
			return defaultValue;
		}
		
		//move all the chars between: ${context.XXX}
		// this assumes there is only one variable: ${context.XXX}, not text INCLUDING a variable
		String variableName = value.substring(2, pos).trim();	
		if (!variableName.startsWith("context.")) {
			return defaultValue;
		}
		
		// Eight is the length of "context.", so "${context.site}" looks up the attribute "site".
		String attributeName = variableName.substring(8);
		Object attributeValue = this.report.getContext().getAttribute(attributeName);
		if (attributeValue!=null) {
			return attributeValue.toString();
		}
		return defaultValue;
	}
	
	private MicroStatPlusKey convertTagIntoMicroStat(String name, TaggedFile.TagData tagData) {

		MicroStatPlusKey result = new MicroStatPlusKey();
		// An unknown tag name throws IllegalArgumentException from valueOf.
		result.e = MicroStatTagNameEnum.valueOf(name);
		
		/*
		 * Common tags: dir day timeofday f
		 */
		addIfNotNull("dir", tagData, result.props);
		addIfNotNull("day", tagData, result.props);
		addIfNotNull("timeofday", tagData, result.props);
		addIfNotNull("f", tagData, result.props);
		
		/*
		 * For this specific report, add any specific tags
		 */
		for(String propertyName : result.e.getProperties()) {
			addIfNotNull(propertyName, tagData, result.props);
		}
	
		/**
		 * Convert "${context.XXX}" into 'XXX' attribute's value.
		 */
		convertContextVariables(result.props );
		
		/*
		 * Now create some standard types:
		 */
		result.dir = MicroStatDirectionFilter.fromText(result.props.getProperty("dir"));
		result.workday = WorkdayFactory.fromDayText(result.props.getProperty("day"));
		result.timeofday = WorkdayFactory.fromTimeText(result.props.getProperty("timeofday"));
		// "f" is removed so that it does not become part of the stat's properties.
		result.f = (String) result.props.remove("f");
		
		result.init(factory);
		return result;
	}

	public void addIfNotNull(String name, TaggedFile.TagData tagData, MicroStatTagProperties target) {
		String tagvalue = tagData.getExtraDataAsXMLAttr(name);
		if (tagvalue!=null) {
			target.setProperty(name, tagvalue);
		}
	}
}

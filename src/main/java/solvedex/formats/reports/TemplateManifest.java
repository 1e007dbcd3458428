package solvedex.formats.reports;

import java.util.Properties;

/**
 * Describes a report template or a report selected for a project; the ID defaults to the name it
 * was found under.
 */
public class TemplateManifest {
	public String templateID;
	public String title;
	private boolean isPublic = true;

	public TemplateManifest(String templateID) {
		this.templateID = templateID;
	}

	public void loadFrom(Properties props) {
		templateID = props.getProperty("templateID", templateID);
		title = props.getProperty("title", title);
		isPublic = Boolean.parseBoolean(props.getProperty("isPublic", Boolean.toString(isPublic)));
	}

	public boolean getIsPublic() {
		return isPublic;
	}
}

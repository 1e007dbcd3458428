/*
 * Holds the name, definition and report class read from a result's info.props.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

public class InfoProps {
	public String name;
	public String definition;
	public String macroreport;
}

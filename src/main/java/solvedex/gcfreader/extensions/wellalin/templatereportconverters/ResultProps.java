/*
 * Fields read from result.props; description serves as the year or month column and as the sort
 * key.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

public class ResultProps {
	public String datestart;
	public String dateend;
	public String description;
	public String sitegroup;
	public boolean combineresults;
}

package solvedex.filemanager;

import solvedex.domod.DecimalFormatEnum;
import solvedex.domod.SolveDexProject;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.project.CountFileSummary;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;

/**
 * 
 * A wrapper around {@link PsSingleProject} for display on the GUI.
 * <p>Besides the project information, it also shows a cached summary of the project's count files.
 *
 */
public class ProjectsTableRowWrapper {

	private final PsSingleProject project;
	/**
	 * Null until first requested; filled once by getCountFileSummary and then reused, so later
	 * changes to the project's count files are not reflected in this row.
	 */
	private CountFileSummary countFileSummary;
	
	/**
	 * Create a new wrapper object for this project.
	 * 
	 * @param p	The {@link PsSingleProject} to display in the GUI when the user chooses to display a collection of projects.
	 */
	public ProjectsTableRowWrapper(PsSingleProject p) {
		this.project = p;
	}
	
	public long getProjectID() { return project.info().getGCProjectID(); }
	
	/**
	 * Returns the first wizard, in enum declaration order, whose test accepts the project;
	 * reordering the enum can change the result when several match. Null if none match.
	 */
	public NewProjectWizardEnum getWizard() {
		for(NewProjectWizardEnum p : NewProjectWizardEnum.values())
			if(p.test(project))
				return p;
		return null;
	}
	
	public String getWizardName() {
		NewProjectWizardEnum p = getWizard();
		return p!=null? p.name() : null;
	}
	
	public String getProjectName() { return project.info().getName(); }
	
	public String getProjectDescription() { return project.info().getDescription(); }
	
	public String getMyProjectID() { return project.info().supplier.projectID; }
	
	public String getClientProjectID() { return project.info().client.projectID; }
	
	public String getClientName() { return getClientName(project.info()); }
	
	/**
	 * Get a string representing the client name AND client org ID.
	 * @param info
	 * @return	client name AND client org ID.
	 */
	public static String getClientName(SolveDexProject info) {
		// The org ID is appended only when positive, e.g. "Acme [42]"; zero or negative IDs show
		// the bare name.
		if(info.getClientOrgID() > 0)
			return info.client.getName() + " [" + info.getClientOrgID() + "]";
		else
			return info.client.getName();
	}
	
	public String getClientEmail() { return project.info().client.email; }
	
	/**
	 * Get the time this project was last updated.
	 * @return	milliseconds 
	 */
	public long getLastUpdateTime() { return project.getLastUpdate(); }
	
	/**
	 * Get a special string to represent the last update time. 
	 * @return	null if this project has never been updated; otherwise the last update as a human readable string.  
	 */
	public String getLastUpdate() { return getLastUpdate(project); }
	
	/**
	 * 
	 * @param p
	 * @return	null if this project has never been updated; otherwise the last update as a human readable string.  
	 */
	public static String getLastUpdate(PsSingleProject p) { return p.getLastUpdate() <= 0 ? null : RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm").format(p.getLastUpdate()); }
	
	/**
	 * A failed summary is not cached, so each later call retries it until one succeeds.
	 */
	private CountFileSummary getCountFileSummary() throws Exception {
		if(countFileSummary == null)
			countFileSummary = project.counts().getSummary();
		return countFileSummary;
	}
	
	/**
	 * Get number of count files in this project.
	 * <p>NOTICE, that the CountFileSummary is generated and cached the first time any of its values are wanted. So it can fail. 
	 * @return	number of count files listed in this project; negative one on error.
	 */
	public int getNumberOfFiles() {
		// Any failure is reported as -1 so table cells can render without exceptions.
		try {
			return getCountFileSummary().numberOfFiles;
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Get total size of the count files in this project.
	 * <p>NOTICE, that the CountFileSummary is generated and cached the first time any of its values are wanted. So it can fail. 
	 * @return	number of bytes of count file listed in this project; negative one on error.
	 */
	public long getSizeOfFiles() {
		try {
			return getCountFileSummary().sizeOfFiles;
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Get number of count stations in this project.
	 * <p>NOTICE, that the CountFileSummary is generated and cached the first time any of its values are wanted. So it can fail. 
	 * @return	number of count stations listed in this project; negative one on error.
	 */
	public int getNumberOfStations() {
		try {
			return getCountFileSummary().numberOfStations;
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	public PsSingleProject getPs() { return project; }
	
	public WKProjectStatusEnum getStatus() { return getStatus(project.info()); }
	
	public static WKProjectStatusEnum getStatus(SolveDexProject info) { 
		// The enum form is preferred; the status text is only parsed when it yields null.
		WKProjectStatusEnum s = info.getStatusAsEnum();
		if(s != null)
			return s;
		return WKProjectStatusEnum.fromName(info.getStatus());
	}

	
	public LatLongCoordinate getCoordinateObject() { return project.info().coordinate; }

	public String getCoordinate() { return getCoordinate(project.info().coordinate); }
	
	public static String getCoordinate(LatLongCoordinate coordinate) {
		DecimalFormatEnum df = DecimalFormatEnum.df4;
		double[] latlng = coordinate.toLatLngHeight();
		// A latitude of exactly zero is treated as "no coordinate" and returns null, so a point on
		// the equator is also shown as empty.
		if(latlng[0] == 0) return null;
		// Four decimals via df4, e.g. "51.5074,-0.1278".
		return df.apply(latlng[0]) + "," + df.apply(latlng[1]);
	}

}

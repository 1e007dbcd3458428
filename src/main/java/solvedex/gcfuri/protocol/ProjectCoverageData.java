package solvedex.gcfuri.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects with counts in an area: where each is and which years it covers.
 */
public class ProjectCoverageData {
	public final List<ProjectCoverage> projects = new ArrayList<>();

	public static class ProjectCoverage {
		public final String id, name;
		public final double[] lngLat;
		/** 0 when not known */
		public final int yearMin, yearMax;

		ProjectCoverage(String id, double[] lngLat, String name, int yearMin, int yearMax) {
			this.id = id;
			this.lngLat = lngLat;
			this.name = name;
			this.yearMin = yearMin;
			this.yearMax = yearMax;
		}
	}

	public ProjectCoverage addProject(String id, double[] lngLat, String name, Number yearMin, Number yearMax) {
		ProjectCoverage p = new ProjectCoverage(id, lngLat, name, yearMin != null ? yearMin.intValue() : 0, yearMax != null ? yearMax.intValue() : 0);
		projects.add(p);
		return p;
	}
}

/*
 * Tunable limits for dimensional analysis screens and a graphics-quality flag, each a public field
 * with its default.
 */
package solvedex.gcfreader.config;

public class ScreenBehaviorOptions {
	public int dimensionalAnalysisVehiclesPerPage = 10000;
	public int dimensionalAnalysisMaxReportPoints = 4000;
	public int dimensionalAnalysisMaxFiles = 200;
	public boolean useHighResolutionGraphics = true;
}

// Stand-in for the outside VicRoads TIS library: kinds of survey, IND (individual vehicles) or MC (manual counts).
package gov.vicroads.tis;

public enum TIS_SurveyType {
	IND, MC
}

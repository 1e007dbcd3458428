package solvedex.filemanager.surveys;

public class SurveyManagerDataStore_File {
}

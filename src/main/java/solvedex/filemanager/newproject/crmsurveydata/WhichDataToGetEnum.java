/*
 * Lists the data choices offered in getUserInputs; each has a prompt label and a set method that
 * turns on the matching download flags.
 */
package solvedex.filemanager.newproject.crmsurveydata;

import solvedex.traffic.formats.IdDesc;

public enum WhichDataToGetEnum implements IdDesc{
	files("Data files only"){
		@Override
		public void set(crmsurveydata_inputs inputs) {
			inputs.getFiles = true;
		}
	},
	images("Images only"){

		@Override
		public void set(crmsurveydata_inputs inputs) {
			inputs.getImages = true;			
		}
		
	},
	filesandimages("Both data files and images"){
		@Override
		public void set(crmsurveydata_inputs inputs) {
			inputs.getFiles = true;
			inputs.getImages = true;
		}},
			;
	private final String desc;
	WhichDataToGetEnum(String description){
		desc = description;
	}
	/**
	 * Only ever sets flags to true, so it must be applied to inputs whose flags start false.
	 */
	public abstract void set(crmsurveydata_inputs inputs);
	@Override
	public final String getId() {
		return name();
	}

	@Override
	public String getDescription() {
		return desc;
	}
}

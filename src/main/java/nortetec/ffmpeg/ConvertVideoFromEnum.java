/*
 * Lists the video formats offered for conversion, each with an id taken from its name and a
 * display description. The file extension is the constant name, except for h265, whose files use
 * mp4.
 */
package nortetec.ffmpeg;

import solvedex.traffic.formats.IdDesc;

/**
 * Input video formats that can be converted
 *
 */
public enum ConvertVideoFromEnum implements IdDesc {

	avi("AVI Files"),

	mov("MOV Files"),

	h264("H264 Files"),

	h265("H265 such as GoPro") {
		@Override
		public String getExtLwrcase() {
			return "mp4";
		}
	},

	mp4("MP4 Video Files");

	private final String desc;

	private ConvertVideoFromEnum(String d) {
		this.desc = d;
	}

	public String getExtLwrcase() {
		return this.name();
	}

	@Override
	public String getId() {
		return this.name();
	}

	@Override
	public String getDescription() {
		return this.desc;
	}

}

/*
 * File row for an image, which only fixes its type to image and uses every base getter.
 */
package solvedex.filemanager.plugins.tsuplink;

public class TrafficServerFileRecord_Img extends TrafficServerFileRecord {
	public TrafficServerFileRecord_Img(UploadedFileRegistryRecord rawFile){
		super(RecognizedFileTypeEnum.image, rawFile);
	}
}

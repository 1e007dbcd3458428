/*
 * Mean-speed field: setting percentile to -1 makes the inherited computation read the _Mean entry.
 */
package solvedex.filemanager.htmltemplates.valuefields;

public class GCFValueField_SPEEDAVG extends GCFValueField_SPEEDPERCENTILE {

	GCFValueField_SPEEDAVG()
	{
		this.percentile = -1;
	}



}

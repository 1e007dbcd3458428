/*
 * Two camera settings, front and back, held as plain strings.
 */
package solvedex.gcfreader.config;

public class WebCamConfig {
	public String front;
	public String back;

}

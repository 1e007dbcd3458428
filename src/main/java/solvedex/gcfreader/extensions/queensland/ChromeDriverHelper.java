/*
 * Sets up Selenium's Chrome driver. initChromeDriver points the "webdriver.chrome.driver" system
 * property at a driver executable. initDriver starts a Chrome session with popup and download
 * preferences, optionally headless.
 */
package solvedex.gcfreader.extensions.queensland;

import java.io.File;
import java.util.HashMap;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

public class ChromeDriverHelper {
	/**Requires a downloaded ChromeDriver executable.*/
	public static void initChromeDriver(File chromeDriverExe) {
		// A missing executable fails fast with its absolute path, before the property is set.
		if(!chromeDriverExe.exists())
			throw new RuntimeException("Chrome driver exe not found "+chromeDriverExe.getAbsolutePath()); 
		
		//set the chromedriver.exe path into the property "webdriver.chrome.driver"
		System.setProperty("webdriver.chrome.driver",  chromeDriverExe.getAbsolutePath());			
	}
	public static ChromeDriver initDriver(File downloadFilepath, boolean showUI) {
		final HashMap<String, Object> chromePrefs = new HashMap<String, Object>();
		chromePrefs.put("profile.default_content_settings.popups", 0);
		// A null path leaves Chrome's default download folder in place.
		if(downloadFilepath!=null)
			chromePrefs.put("download.default_directory", downloadFilepath.getAbsolutePath());
		final ChromeOptions options = new ChromeOptions();
		if(!showUI) {
			// With no UI, Chrome runs headless with a fixed 1200x700 window.
			options.addArguments("headless");
			options.addArguments("window-size=1200x700");
		}
		options.setExperimentalOption("prefs", chromePrefs);
	    ChromeDriver driver = new ChromeDriver(options);
	    return driver;
	}
}

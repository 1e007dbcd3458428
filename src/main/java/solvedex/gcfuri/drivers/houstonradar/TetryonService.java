/*
 * Drives a Chrome browser through the radar data website to download a targets CSV report for one
 * station over a span of days. init must run first: it stores the folder to watch for downloads,
 * the service URL built from the service ID, the login details and the progress callback, and then
 * creates the driver. downloadCSVTargets clears old matching files, signs in, opens the station's
 * historical reports, picks start and end dates in the page calendar, requests the report and
 * signs out. It then returns the newest matching file in the folder. close quits the browser.
 */
package solvedex.gcfuri.drivers.houstonradar;

import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.extensions.queensland.ChromeDriverHelper;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.function.BiPredicate;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.chrome.ChromeDriver;

/**
 * Fields are all set by init; the download methods assume init has run.
 */
public class TetryonService implements Get.TetryonServiceInterface {
    private ChromeDriver driver;
    private Map<String, Object> vars;
    private File downloadFilepath;
    private String SOLVEDEX_SERVICE_URL;
    private String serviceID;
    private String userName;
    private String password;
    /**
     * Receives progress as a fraction from 0 to 1 with a message, and returns false to stop the
     * download.
     */
    private BiPredicate<Double, String> onAction;

    public TetryonCredentialsStore getStore(GCFDomainCache d, String svcID) {
        // The returned store reads its credentials through the application instance's credentials
        // manager.
        return new TetryonCredentialsStore2(d, svcID, GCFReaderApplication.instance);
    }

    /**
     * Only sets the system driver path when an executable is given; otherwise the driver is
     * located however the helper and library find it by default.
     */
    public void init(File downloadFilepath, File chromeDriverExe, String serviceID, GCCredentials creds, boolean showUI, BiPredicate<Double, String> onAction) {
        this.downloadFilepath = downloadFilepath;
        this.SOLVEDEX_SERVICE_URL = "https://www.radar-data.com/" + serviceID;
        this.serviceID = serviceID;
        this.userName = creds.getId();
        this.password = creds.getPassword();
        this.onAction = onAction;

        if (chromeDriverExe != null) {
            System.setProperty("webdriver.chrome.driver", chromeDriverExe.getAbsolutePath());
        }

        driver = ChromeDriverHelper.initDriver(null, false);
    }

    /**
     * Continues when no callback is set or the message is null; otherwise the callback's answer
     * decides, so false aborts.
     */
    private boolean callbackAction(double fraction, String value) {
        return onAction == null || value == null || onAction.test(fraction, value);
    }

    public void close() {
        if (driver != null)
            driver.quit();
    }

    /**
     * Deleting earlier matches first means any match left after the run should come from this
     * request, so picking the newest one works.
     */
    public File downloadCSVTargets(String stationID, int[] startDate_yyyyMMdd, int reportDays) throws Exception {
        for (File f : downloadFilepath.listFiles()) {
            if (matchesDownload(f))
                f.delete();
        }

        int[] endDate_yyyyMMdd = new int[3];
        // Months are 1-based in the array but 0-based in the calendar. End date is start plus
        // reportDays minus one, so 7 days starting on the 10th end on the 16th, rolling into the
        // next month or year as the calendar requires.
        GregorianCalendar endDate = RawFmtUtils.newGregorianCalendar(startDate_yyyyMMdd[0], startDate_yyyyMMdd[1]-1, startDate_yyyyMMdd[2], 0);
        endDate.add(GregorianCalendar.DATE, reportDays-1);
        endDate_yyyyMMdd[0] = endDate.get(Calendar.YEAR);
        endDate_yyyyMMdd[1] = endDate.get(Calendar.MONTH) + 1;
        endDate_yyyyMMdd[2] = endDate.get(Calendar.DAY_OF_MONTH);

        // Each step checks the callback first and returns null if it declines, leaving the browser
        // wherever it stopped.
        if (!callbackAction(.1, "Opening " + SOLVEDEX_SERVICE_URL))
            return null;
        driver.get(SOLVEDEX_SERVICE_URL);
        driver.manage().window().setSize(new org.openqa.selenium.Dimension(1200, 700));

        if (!callbackAction(.2, "Signing in"))
            return null;
        driver.findElement(By.linkText("Sign in")).click();
        // Fixed sleeps give the page time to respond; no step waits on the state of an element.
        Thread.sleep(3000);
        driver.findElement(By.name("username")).click();
        driver.findElement(By.name("username")).sendKeys(userName);

        driver.findElement(By.name("password")).sendKeys(password);
        driver.findElement(By.id("signInButton")).click();
        Thread.sleep(3000);

        if (!callbackAction(.3, "Opening " + stationID))
            return null;
        driver.get(SOLVEDEX_SERVICE_URL + "/location/" + stationID + "#reports");
        Thread.sleep(3000);

        if (!callbackAction(.4, "Opening historical"))
            return null;
        driver.findElement(By.id("historical")).click();
        driver.findElement(By.cssSelector(".form-group1 > .form-elements:nth-child(1) i")).click();
        Thread.sleep(2000);
        driver.findElement(By.cssSelector(".targets-csv > label")).click();
        Thread.sleep(2000);

        if (!callbackAction(.5, "Setting start date"))
            return null;

        // Both calendar cell paths are computed before the date pickers are opened.
        String calendar_startdate_rowcol_xpath = getDateRowCol(startDate_yyyyMMdd);
        String calendar_enddate_rowcol_xpath = getDateRowCol(endDate_yyyyMMdd);

        driver.findElement(By.id("startDateId")).click();
        driver.findElement(By.xpath(calendar_startdate_rowcol_xpath)).click();
        Thread.sleep(1000);

        if (!callbackAction(.55, "Setting end date"))
            return null;

        driver.findElement(By.id("endDateId")).click();
        driver.findElement(By.xpath(calendar_enddate_rowcol_xpath)).click();
        Thread.sleep(1000);

        if (!callbackAction(.6, "Getting data file"))
            return null;
        driver.findElement(By.id("getReport")).click();
        Thread.sleep(2000);
        // The confirmation dialog may not appear, so a failed lookup or click is ignored and the
        // flow continues.
        try {
            driver.findElement(By.cssSelector(".modal-confirm-yes")).click();
            Thread.sleep(2000);
        }
        catch (Exception e) {}
        Thread.sleep(30000);
        driver.findElement(By.cssSelector(".custom-caret")).click();
        Thread.sleep(1000);

        driver.findElement(By.cssSelector(".custom-caret")).click();
        Thread.sleep(1000);

        if (!callbackAction(.9, "Signing out"))
            return null;
        // A failed logout is ignored so the downloaded file is still looked up.
        try {
            driver.findElement(By.linkText("Logout")).click();
        }
        catch (Exception e) {}

        File result = null;
        // Keeps the matching file with the latest modification time, or null if none matched.
        for (File f : downloadFilepath.listFiles()) {
            if (matchesDownload(f)) {
                if (result == null)
                    result = f;
                else if (f.lastModified() > result.lastModified())
                    result = f;
            }
        }

        // Both final callback answers are ignored because there are no steps left to abort.
        if (result != null)
            callbackAction(1, "Found result file " + result.getName());
        else
            callbackAction(1, "Result file not found");

        return result;
    }

    /**
     * Columns run Monday first: Monday is 1, Sunday is 7. For a Wednesday the 15th, the day of
     * week is 4, so the column is 3 and the row is 15/7+2 = 4, giving "//tr[4]/td[3]". A Monday
     * always maps to row 1.
     */
    private String getDateRowCol(int[] yyyyMMdd) {
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(yyyyMMdd[0], yyyyMMdd[1]-1, yyyyMMdd[2], 0);

        int dow = gc.get(Calendar.DAY_OF_WEEK);
        int col = dow != Calendar.SUNDAY ? dow-1 : 7;
        int row = dow != Calendar.MONDAY ? (yyyyMMdd[2]/7)+2 : 1;
        return "//tr[" + row + "]/td[" + col + "]";
    }

    /**
     * Download files are recognised only by the "data_" prefix and ".csv" suffix.
     */
    private boolean matchesDownload(File f) {
        return f.isFile() && f.getName().startsWith("data_") && f.getName().endsWith(".csv");
    }
}

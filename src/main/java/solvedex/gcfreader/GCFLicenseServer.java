/*
 * Holds the application's license state and version information. setKey decodes a license key,
 * checks it against the machine code and the expiry time to choose the status, then starts the
 * version check thread. writeHTML produces a local page that posts registration details to the
 * purchase endpoint as soon as it is opened. Version comparisons pair the fixed
 * CurrentVersionInformation with AvailableVersionInformation, which counts as unknown until all
 * three of its strings are non-empty.
 */
package solvedex.gcfreader;

import com.wellalin.store.LicenseHash;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class GCFLicenseServer {

    /**
     * Until setKey receives a non-empty key, the hash is the one decoded from the literal "NONE".
     */
    private LicenseHash licenseHash = LicenseHash.fromEncodedValue("NONE");

    public LicenseHash getLicenseHash() {
        return licenseHash;
    }

    /**
     * setKey only ever assigns unlicensed or licensed, so unregistered is not produced by this
     * class.
     */
    private LicenseStatus licenseStatus = LicenseStatus.unlicensed;
    private GCFReaderApplication app;

    public enum LicenseStatus { unregistered, unlicensed, licensed };

    public final CurrentVersionInformation versionCurrent = new CurrentVersionInformation();
    public final AvailableVersionInformation versionAvailable = new AvailableVersionInformation();

    protected GCFLicenseServer(GCFReaderApplication app) {
        this.app = app;
    }

    /**
     * Overwrites the register file with a page whose onload handler submits a hidden-field form by
     * POST to the configured purchase endpoint. FileNotFoundException propagates if that file
     * can't be opened for writing. The four values are attribute-escaped, and null is written as
     * an empty value.
     */
    public File writeHTML(String machinekey, String productName, String versionString, String email) throws FileNotFoundException {
        File result = app.config.getRegisterSoftwareFile();
        String server = app.config.getPurchaseLicenseEndpoint();
        PrintWriter pw = new PrintWriter(result);
        try {
            pw.println("<html>");
            pw.println("<head>");
            pw.println("<script type=\"text/javascript\">");
            pw.println("  function submitForm() {");
            pw.println("    var theForm = document.getElementById(\"licenseform\");");
            pw.println("    theForm.submit();");
            pw.println("  }");
            pw.println("</script>");
            pw.println("</head>");
            pw.println("<body onload=\"submitForm()\">");
            pw.println("  <form id=\"licenseform\" action=\"" + server + "\" method=\"POST\">");
            printHidden(pw, "email", email);
            printHidden(pw, "productid", productName);
            printHidden(pw, "mc", machinekey);
            printHidden(pw, "productversion", versionString);
            pw.println("  </form>");
            pw.println("</body>");
            pw.println("</html>");
        } finally {
            // The finally block closes the writer whichever way the block exits.
            pw.flush();
            pw.close();
        }
        return result;
    }

    private void printHidden(PrintWriter pw, String name, String value) {
        pw.println("    <input type=\"hidden\" name=\"" + name + "\" value=\"" + (value!=null ? escapeAttribute(value) : "") + "\" />");
    }

    // escapes a value for use inside a double-quoted HTML attribute
    private static String escapeAttribute(String value) {
        // Ampersands are replaced first so the entities produced by the later replacements are not
        // escaped again; for example, a"b&c becomes a&quot;b&amp;c.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The status is reset to unlicensed first, so a later call with a bad key revokes an earlier
     * license. It becomes licensed only when the key is non-empty, the machine code is non-null
     * and verifies, and the expiry time in milliseconds lies after the current time. A non-empty
     * key replaces licenseHash even if verification fails, while an empty or null key keeps the
     * previous hash. The version check starts in every case.
     */
    protected void setKey(String licenseKey, String machineCode) {
        this.licenseStatus = LicenseStatus.unlicensed;
        if (licenseKey!=null && licenseKey.length()>0) {
            this.licenseHash = LicenseHash.fromEncodedValue(licenseKey);
            if (machineCode != null && licenseHash.verify(machineCode)) {
                if (licenseHash.getExpiryDate()>System.currentTimeMillis()) {
                    this.licenseStatus = LicenseStatus.licensed;
                }
            }
        }
        checkVersion();
    }

    /**
     * Returns false while the available version is incomplete, and in that case starts the check
     * thread; once all three strings are set, true means at least one of them differs from the
     * current version.
     */
    public boolean getIsNewVersionAvailable() {
        if (versionAvailable.isSet())
            return !versionCurrent.equalsVersion(versionAvailable);
        checkVersion();
        return false;
    }

    /**
     * The thread is created and started at most once per instance, because checkThread is never
     * cleared; later calls do nothing.
     */
    protected void checkVersion() {
        if (checkThread == null) {
            checkThread = new CheckLicenseAndVersionThread();
            checkThread.start();
        }
    }

    private class CheckLicenseAndVersionThread extends Thread {
        private boolean isRunning = false;

        @Override
        public void run() {
            isRunning = true;
            isRunning = false;
        }
    }
    private CheckLicenseAndVersionThread checkThread;

    public LicenseStatus getStatus() {
        return this.licenseStatus;
    }

    public interface VersionInformation {
        String getAppEngine();
        String getBrowser();
        String getReporting();
    }
    public class CurrentVersionInformation implements VersionInformation {

        @Override
        public String getAppEngine() {
            return GCFReaderApplication.VERSION.ENGINE;
        }

        @Override
        public String getBrowser() {
            return Integer.toString( 75 );
        }

        @Override
        public String getReporting() {
            return "0.52";
        }

        /**
         * All three strings must match exactly under String.equals.
         */
        public boolean equalsVersion(VersionInformation other) {
            if (!getAppEngine().equals(other.getAppEngine()))
                return false;
            if (!getBrowser().equals(other.getBrowser()))
                return false;
            if (!getReporting().equals(other.getReporting()))
                return false;
            return true;
        }

    }
    public class AvailableVersionInformation implements VersionInformation {
        protected String appEngine = "";
        protected String browser = "";
        protected String reporting = "";

        /**
         * Any of the three strings still at its empty default makes the available version count as
         * not set.
         */
        public boolean isSet() {
            return appEngine.length()>0 && browser.length()>0 && reporting.length()>0;
        }

        @Override
        public String getAppEngine() {
            return appEngine;
        }

        @Override
        public String getBrowser() {
            return browser;
        }

        @Override
        public String getReporting() {
            return reporting;
        }

    }

}

/*
 * Enumerates the application's configuration files, each with a description and a file name that
 * defaults to the constant name plus .properties. createProperties gets the target file and the
 * configuration defaults, writes a starter file and returns the properties that file makes active:
 * the base version writes nothing, comment-only templates return empty properties, and constants
 * with real defaults return those values. aiconfig, intelligent_cache and organizations report
 * isFile false, and several constants use .txt or fixed names instead.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

public enum ConfigPropertiesFile implements IdDesc {
    i18n("Display Language") {
        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            List<String> ddd = new ArrayList<>();
            ddd.add("#" + "Written automatically at startup" );
            // Each supported language becomes a commented-out language= line for the user to pick
            // from, so nothing is active and the result is empty.
            for (SupportedLanguageEnum e : SupportedLanguageEnum.values()) {
                ddd.add("#" + "language=" + e.name());
            }
            CopyUtils.storeStrings(ddd,f);
            return new Properties();
        }
    },
    gctraffic("GC Traffic Configuration"),
    proxy("Proxy Configuration") ,
    gcrelay("GC Relay"),
    tupi("GC TUPI") {

        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception { // it will have server url

            // These values are real settings, and the same set written out is returned so the
            // caller has them without rereading the file.
            Properties props = new Properties();
            props.setProperty("tupi.url", "https://counts-vendor.example/tupi");
            props.setProperty("IGNORED.tupi.serviceid","");
            // The write goes through the defaults with this constant, so the file argument is
            // unused here.
            defaults.storePropertiesInConfigFile(props,this,"Written automatically at startup");
            return props;
        }

    },
    ckan("CKAN Default Service") {
        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            // Only a commented key with a value to replace is written, so no address exists until
            // the user edits the file.
            return createCommentsInProperties(f,defaults,"ckan.address=ENTER_SERVER");
        }
    },
    gcf_classificationsynonyms("Synonyms for vehicle classes") {
        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            Properties gcfSynonyms = new Properties();
            gcfSynonyms.setProperty("Scheme F2","_fhwaschemef");
            gcfSynonyms.setProperty("VRX","_austroads94x");

            // Written the same way as tupi, then returned so both entries are available at once.
            defaults.storePropertiesInConfigFile(gcfSynonyms,this,"Written automatically at startup");
            return gcfSynonyms;
        }
    },
    videos("Videos") {

        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            return createCommentsInProperties(f,defaults,"solvedex.videos.path=ENTER_DIRECTORY" );
        }
    },
    odb("Origin Destination") {

        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            return createCommentsInProperties(f,defaults,"solvedex.odb.path=" );
        }
    },
    webcams("Camera Configuration") {

        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            // In properties syntax the backslashes escape the spaces, so uncommenting gives id.0 a
            // camera name with spaces intact.
            return createCommentsInProperties(f,defaults,"id.0=HP\\ TrueVision\\ HD\\ Camera"
                    ,"id.1=" );

        }
    },
    debug("Debugging Options"),
    // Email Options
    gcemail("GC Email") {

        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            return createCommentsInProperties(f,defaults,"incoming.host=",
                    "incoming.localstore.path=",
                    "folder.someone=some/folder");

        }
    },
    aiconfig("AI Configuration") {
        @Override
        public boolean isFile() {
            return false;
        }

        // Drops the .properties suffix, so this entry is a directory named aiconfig, the root that
        // AIConfig resolves models in.
        @Override
        public String getFilename() {
            return name();
        }
    },

    patches("Patches"),
    imgdirs("Image Directories") {
        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            // Three commented lookup keys, all empty.
            return createCommentsInProperties(f,defaults,"byfilename=","bylayer=","bygeoid=");
        }
    },
    national("National Conventions") {
        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            Properties result = new Properties();
            // Values are copied from the passed defaults' national conventions, with booleans
            // written as true or false text.
            result.setProperty("newfile.headerdefaults",defaults.nationalConventions.headerDefaults.name());
            result.setProperty("units",Boolean.toString(defaults.nationalConventions.unitsPreferMetric));
            result.setProperty("driveonright",Boolean.toString(defaults.nationalConventions.driveRightOrLeft));
            // Unlike tupi, this writes straight to f.
            CopyUtils.storeProperties(result,f,"Written automatically at startup");
            return result;
        }
    },
    screenoptions("Screen Options") {
        @Override
        public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
            Properties result = new Properties();
            result.setProperty("icons.resolution","true");
            CopyUtils.storeProperties(result,f,"Written automatically at startup");
            return result;
        }
    },
    project_repositories("Project Repositories"),
    project_wizards("Project Wizards"),
    intelligent_cache("Intelligent Cache"){
        @Override
        public String getFilename() {
            return "intelligent-cache";
        }

        @Override
        public boolean isFile() {
            return false;
        }
    },
    /**
     * Keeps the .properties name but reports isFile false.
     */
    organizations("Organizations"){
        @Override
        public boolean isFile() {
            return false;
        }



    },
    workbench("Workbench column ordering") {
        @Override
        public String getFilename() {
            // Resolves to workbench.txt.
            return _getTxtFilename();
        }
    },

    workbenchtoolbar("Workbench toolbar buttons") {
        @Override
        public String getFilename() {
            return "workbench-toolbar.txt";
        }

        @Override
        public List<String> createText(File f, GCFReaderConfiguration defaults) throws Exception {
            // The only createText override: it creates an empty file if none exists and starts
            // with no lines; an existing file is left as is.
            f.createNewFile();
            return new ArrayList<>();
        }
    },
    gcfmanager_exports("Export class name registry") {
        @Override
        public String getFilename() {
            return _getTxtFilename();
        }
    },
    defaultStationInfo("Default station info") {
        @Override
        public String getFilename() {
            // A fixed name unrelated to the constant name.
            return "system_000000000000_0.txt";
        }
    }

    ;

    /**
     * Shared template writer: a header line, then each given line behind #, so every entry stays
     * inert until uncommented; the returned properties are always empty.
     */
    protected Properties createCommentsInProperties(File f, GCFReaderConfiguration defaults, String ...lines) throws IOException {
        List<String> ddd = new ArrayList<>();
        ddd.add("#" + "Written automatically at startup" );
        for (String l : lines) {
            ddd.add("#" +l);
        }
        CopyUtils.storeStrings(ddd,f);
        return new Properties();
    }

    /**
     * The ID is the file name, extension included, e.g. ckan.properties or workbench.txt.
     */
    @Override
    public String getId() {
        return getFilename();
    }

    @Override
    public String getDescription() {
        return note;
    }
    public boolean isFile() {
        return true;
    }
    protected String _getTxtFilename() {
        return name() + ".txt";
    }

    public String getFilename() {
        return name() + ".properties";

    }
    ConfigPropertiesFile(String description) {
        this.note = description;
    }

    public final String note;

    public List<String> createText(File f, GCFReaderConfiguration defaults) throws Exception {
        return new ArrayList<>();
    }

    /**
     * Base initializer for constants with no template, such as gctraffic or proxy: writes nothing
     * and returns empty properties.
     */
    public Properties createProperties(File f, GCFReaderConfiguration defaults) throws Exception {
        return new Properties();
    }
}

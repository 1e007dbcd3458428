/*
 * Enumerates the application's data locations, each with a display description. By default a
 * constant names a directory called after itself; history, localnetworks and scriptlog override
 * getFilename and isDir to name plain text files instead. getId returns the file name, so those
 * three IDs carry the .txt extension, e.g. history.txt.
 */
package solvedex.gcfreader.config;

import solvedex.traffic.formats.IdDesc;

public enum AppDirProperties implements IdDesc {

    trafficfactors("Traffic Factors"),
    tc("Classification Systems"),
    projectsearch("Project Search"),
    importschema("Import Schema"),
    scripts("Application Scripts"),
    importexport("Import and Export"),
    history("History File") {
        @Override
        public String getFilename() {
            return "history.txt";
        }

        @Override
        public boolean isDir() {
            return false;
        }
    },
    localnetworks("Local Networks File") {
        @Override
        public String getFilename() {
            return "localnetworks.txt";
        }

        @Override
        public boolean isDir() {
            return false;
        }
    },
    scriptlog("Script Log File") {
        @Override
        public String getFilename() {
            return "scriptlog.txt";
        }

        @Override
        public boolean isDir() {
            return false;
        }
    }
    ;

    public boolean isDir() {
        return true;
    }

    /**
     * Each constant's description is kept in note and returned unchanged by getDescription.
     */
    AppDirProperties(String description) {
        note = description;
    }

    public String getFilename() {
        return name();
    }

    @Override
    public String getId() {
        return getFilename();
    }

    @Override
    public String getDescription() {
        return note;
    }

    public final String note;
}

/*
 * Lists the new-project wizards and project macros, each with a description, an optional group
 * name, a createsProject flag and a requiresSignin flag. create loads a ProjectMacro by reflection
 * from a package named after the constant and initializes it with the file manager. Through
 * Predicate, a few constants recognize projects they produced by matching text in the project's
 * name or description; all others match nothing. getMacros and defaultCreateProject select subsets
 * of the constants for display.
 */
package solvedex.filemanager;

import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.IdDesc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/*
 * PROGRAMMING NOTES
 * 
 * The enum name must make a valid Java package name
 * 
 *  
 */

public enum NewProjectWizardEnum implements IdDesc, Predicate<PsSingleProject>{
    
    blank              ("Standard"       , true,  false),
    exampleprojectusa  ( "Example (US) Traffic counts",      true , false ),    
    exampleusmicromobility  ( "Example (US) Micromobility",      true , false ),    
    /**
     * Matches projects whose name contains " photos/", leading space included; a null name never
     * matches.
     */
    emailimages        ("Email Images"    , true,  true) {
        @Override
        public boolean test(PsSingleProject project) {
            String d = project.info().getName();
            if (d == null) return false;
            return d.contains(" photos/");
        }
    },
    ccsvalidation      ("CCS Validation"  , true,  true),
    axletubeconverters("Import Raw Files","Internal", false, true),
    sharedonline       ("Online Share"    , true,  true),
    /**
     * This constant matches on the project description rather than the name.
     */
    crmsurveydata      ("From CRM"        , true,  true){
        @Override
        public boolean test(PsSingleProject project) {
            String d = project.info().getDescription();
            if (d == null) return false;
            return d.contains(" surveys with raw data");
        }
    },
    trackmatching      ("AI Track Matching",  false, false) {},
    sequencelabels("Survey Sequence Labels", "Internal", false, true) {
    },
    templatereportconverters("Traffic Server Template Report Converter", "Internal",false, false) {
    },
    tupialarms         ("TUPI Alarms", "Internal",false, false),
    sequencebuilder    ("Sequence Builder", "Internal",  false, true) {
    },

    wimcalagent       ("WIM Calibration Agent", "WIM", false, false) {
    },
	
    wimqcreports("WIM QC Reports (Old)", "WIM",false, false) {
    },
    wimqc("WIM QC Reports", "WIM",false, false) {
    },

    coggreports("COGG Reporting", "Internal", false, false) {
    },
    impactstation("Traffic Impact Station", false, false) {
    },

    
    //----- Vendors
    
    vivacitylabs("Vivacity Labs","Vendor", true, true) {
        @Override
        public boolean test(PsSingleProject project) {
            String d = project.info().getName();
            if (d == null) return false;
            return d.contains("Vivacity Labs Import");
        }
    },
    atlystdata("MC Atlyst", "Vendor", true,  true) {
        @Override
        public boolean test(PsSingleProject project) {
            String d = project.info().getName();
            if (d == null) return false;
            return d.contains("Atlyst Import");
        }
    },
    ecx("ECx File Finder", "Vendor", true, false) {
    },
    realtimevidar("VIDAR ANPR", "Vendor", false, true) {
    },
	viperwim("VIPERWIM TNL Converter", "Vendor", false, false),
    
    relaydata("Relay GCF", false, true){
    }
    ;
    /**
     * Builds a new array on each call, so callers may change it without affecting other callers.
     */
    public static NewProjectWizardEnum[] defaultCreateProject() {
        return new NewProjectWizardEnum[] {
                blank,
                crmsurveydata,
                atlystdata
                };
    }    
    
    /**
     * Loads the macro class "Main" from the package named after this constant; returns null if it cannot be created.
     */
    public final ProjectMacro create(GCFileManager gcfm) throws Exception {
        // The class loaded is solvedex.filemanager.newproject.<name>.Main, so renaming a constant
        // breaks the lookup for its macro.
        String PACKAGE = "solvedex.filemanager.newproject." + this.name(); 
        ProjectMacro result = null;
        // getConstructor finds only a public no-argument constructor, and the Main class must
        // implement ProjectMacro. Any failure to load, construct or cast is caught and yields
        // null.
        try {
            result =   (ProjectMacro) Class.forName(PACKAGE + ".Main").getConstructor().newInstance();
        } catch (Throwable e) {            
            
        }
        if (result == null) return null;
        
        // init runs only on a successfully created macro and receives this constant and the file
        // manager.
        result.init(this, gcfm);
        return result ;
    }    
    
    public final boolean createsProject;
    private final String desc;
    public final String groupName;
    public final boolean requiresSignin;

    /**
     * Constants using this constructor have a null groupName.
     */
    NewProjectWizardEnum(String desc, boolean createsProject, boolean requiresSignin) {
        this(desc, null, createsProject, requiresSignin);
    }    
    NewProjectWizardEnum(String desc, String groupName,boolean createsProject, boolean requiresSignin) {
        this.desc = desc;    
        this.groupName = groupName;
        this.createsProject = createsProject;
        this.requiresSignin = requiresSignin;
    }

    /**
     * Default for constants without an override, so only the overriding constants ever claim a
     * project.
     */
    @Override
    public boolean test(PsSingleProject project) {
        return false;
    }

    @Override
    public String getId() {
        return this.name();
    }
    @Override
    public String getDescription() {
        return this.desc;
    }

    /**
     * Keeps only constants whose createsProject is false, in declaration order.
     */
    public static NewProjectWizardEnum[] getMacros() {
        List<NewProjectWizardEnum> list = new ArrayList<>();
        for (NewProjectWizardEnum e : NewProjectWizardEnum.values()) {
            if (! e.createsProject ) list.add(e);
        }
        NewProjectWizardEnum[] result = new NewProjectWizardEnum[list.size()];
        list.toArray(result);
        return result;
    }
}

/*
 * Each constant returns a fixed, fully qualified class name string from getClassname; nothing here
 * loads the class.
 */
package solvedex.gcfreader.config;

public enum HeaderSetupEnum {
	xx { @Override public String getClassname () { return "solvedex.filemanager.contracts.NoContractHeaderSetup"; }},
	au { @Override public String getClassname () { return "solvedex.filemanager.contracts.AustralianContractHeaderSetup"; }},
	us { @Override public String getClassname () { return "solvedex.filemanager.contracts.USContractHeaderSetup"; }};

 public abstract String getClassname () ;
}

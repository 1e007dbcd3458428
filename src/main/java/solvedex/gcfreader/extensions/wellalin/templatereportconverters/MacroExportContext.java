/*
 * Mutable settings that the converter and every exporter and printer share during a conversion.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

public class MacroExportContext {
	public char DELIM='\t';
	public int maxClasses=14;
	public int version=0;
	public boolean openResultFile = true;
}

/*
 * Base for table parts, holding an optional style class name.
 */
package solvedex.filemanager.countbooks.export.html.tables;

public class HTMLDOMData {

	public String styleClass;

}

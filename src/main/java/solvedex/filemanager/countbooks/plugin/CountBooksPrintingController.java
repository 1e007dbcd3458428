/*
 * Declares an empty public class with no fields or methods.
 */
package solvedex.filemanager.countbooks.plugin;

public class CountBooksPrintingController
{

}

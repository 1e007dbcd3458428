/*
 * Controller with no members of its own; all behaviour comes from GCFileManagerAbstractController.
 */
package solvedex.filemanager;

public class GCFileManagerCombineAndTrim
extends GCFileManagerAbstractController
{
}

package solvedex.filemanager;

/** The controller for the workbench file tabs popout. */
public class WorkbenchFileTabsPopoutController extends GCFileManagerAbstractController
{
}

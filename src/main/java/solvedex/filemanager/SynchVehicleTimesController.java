package solvedex.filemanager;

/**
 * Adds no members; all behaviour comes from GCFileManagerAbstractController.
 */
public class SynchVehicleTimesController extends GCFileManagerAbstractController  { }

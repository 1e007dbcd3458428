/*
 * Raspberry Pi variant using the Unix behaviour unchanged.
 */
package solvedex.filemanager;

public class GCFileManagerFileSystem_RPi extends GCFileManagerFileSystem_Unix {

}

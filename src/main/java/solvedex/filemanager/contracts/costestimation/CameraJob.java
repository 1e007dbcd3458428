/*
 * Declares an empty class with no fields or methods.
 */
package solvedex.filemanager.contracts.costestimation;

public class CameraJob {
}

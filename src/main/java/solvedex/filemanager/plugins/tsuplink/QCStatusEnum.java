/*
 * Names four quality-control states: waiting, in progress, passed, failed.
 */
package solvedex.filemanager.plugins.tsuplink;

public enum QCStatusEnum {
    WAITING,
    INPROGRESS,
    PASSED,
    FAILED;
}

/*
 * Declares an empty public class with no fields or methods.
 */
package solvedex.filemanager.ftp;

public class FTPConnectionWrapper
{
}

/*
 * Common base type for RR3 file and startup records; it adds nothing to StartFileSimpleRec.
 */
package solvedex.filemanager.surveys.rr3;

import com.diamond.rr3.polling.StartFileSimpleRec;

public class RR3BasicStartInfo extends StartFileSimpleRec {
}

/*
 * A FatalCommandRuntimeError subtype whose constructor passes null to its parent.
 */
package solvedex.filemanager.scripts;

public class UserTerminatedException extends GCFMExecutable.FatalCommandRuntimeError {
    private static final long serialVersionUID = 1L;
    public UserTerminatedException(){
        super(null);
    }
}

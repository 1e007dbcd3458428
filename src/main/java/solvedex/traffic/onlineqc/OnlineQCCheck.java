/*
 * Mutable holder for a check's identifier and name; the printers take the result from the report
 * item instead.
 */
package solvedex.traffic.onlineqc;

public class OnlineQCCheck {
    
    public String ID;
    public String name;
    public OnlineQCCheckResult result;

    public String getID() {
        return ID;
    }
    
    public String getName() {
        return name;
    }
    
}

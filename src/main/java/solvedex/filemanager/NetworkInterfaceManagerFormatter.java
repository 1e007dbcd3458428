/*
 * Flattens a NetworkInterfaceManager into table rows, listing each interface row followed by one
 * row per address it iterates over. Both row kinds are ten-element arrays whose positions line up
 * with getHeaders. Cells that do not apply to a row kind are left null.
 */
package solvedex.filemanager;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.domod.NetworkInterfaceManager;
import solvedex.domod.NetworkInterfaceManager.InetAddressWrapper;
import solvedex.domod.NetworkInterfaceManager.NetworkInterfaceWrapper;
import solvedex.domod.YesNoLabel;

import java.util.ArrayList;
import java.util.List;

public class NetworkInterfaceManagerFormatter {

    public List<Object[]> toStrings(NetworkInterfaceManager m) throws Exception {
        List<Object[]> result = new ArrayList<>();
        
        for (NetworkInterfaceWrapper i : m.getAllInterfaces()) {
            result.add(toRow(i));
            
            for (InetAddressWrapper address : i) {
                result.add(toRow(address));
            }
        }
        return result;
    }
    
    /**
     * Fills the first nine columns from the underlying interface and leaves the final Local column
     * null.
     */
    Object[] toRow(NetworkInterfaceWrapper i) throws Exception {
        Object[] result = new Object[] {
            i.getIndex(),
            i.getSrc().getDisplayName(),
            i.getSrc().getName(),
            i.getSrc().getMTU(),
            toYesNo(i.getSrc().isLoopback()),
            toYesNo(i.getSrc().isPointToPoint()),
            toYesNo(i.getSrc().isUp()),
            toYesNo(i.getSrc().isVirtual()),
            toYesNo(i.getSrc().supportsMulticast()),
            null, 
        };
        return result;
    }    
    /**
     * Address rows reuse the table's columns: the host name goes under Display Name, the host
     * address under Address, and the dot-joined address numbers under MTU. The two local labels
     * are joined by a space and trimmed, so a single blank label leaves no stray space.
     */
    Object[] toRow(InetAddressWrapper address) {
        String isLocal = (YesNoLabel.YES_Blank.apply(address.isLocal()) + " " + YesNoLabel.YES_Blank.apply(address.isLocalAddress())).trim();
                
        Object[] result = new Object[] {
            null,
            address.getHostName(),
            address.getHostAddress(),
            DelimitedFieldAppender.newDot(address.asIntArray()),
            toYesNo(address.isLoopback()),
            null, 
            null, 
            null,
            null,
            isLocal,           
        };
        return result;
    }
    /**
     * Converts a flag to text through YES_NULL; the address rows' Local column uses YES_Blank
     * instead.
     */
    private String toYesNo(boolean value) {
        return YesNoLabel.YES_NULL.apply(value);
    }
    /**
     * Header order must stay aligned with the array positions in both toRow methods.
     */
    public String[] getHeaders() {
        return new String[] {
          "ID",
          "Display Name",
          "Address",
          "MTU",
          "Loopback",
          "PPP",
          "Up",
          "Virtual",          
          "Multicast",          
          "Local",          
        };
    }
}

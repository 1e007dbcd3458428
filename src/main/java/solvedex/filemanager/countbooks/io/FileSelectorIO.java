/*
 * Converts the rule operands of a GCFileSelector to and from JSON-shaped data. encodeRules turns
 * each set SelectorOperand into a map with TYPE, ID and value keys. decodeRules reads such entries
 * back from their TYPE and value keys and hands each one to the matching OperandTypeID constant,
 * which adds it to the selector. decodeRules_OLD reads a different shape: a single object with one
 * key per operand type. The V_1 decoder calls it only when a selector has no operands array.
 */
package solvedex.filemanager.countbooks.io;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.StringToList;
import solvedex.gcfselectors.GCFileSelector;
import solvedex.gcfselectors.OperandTypeID;
import solvedex.gcfselectors.SelectorOperand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class FileSelectorIO {

    /**
     * Every key is optional: a null object does nothing, and each missing key is skipped. TF and
     * VV are comma-separated lists, so "a,b" becomes two entries set on a newly added operand.
     * They are added only when the list is non-empty. Every other key goes to its OperandTypeID as
     * the raw string.
     */
    static public void decodeRules_OLD(JSONObjectFacade obj, GCFileSelector rules) throws Exception {
        if (obj == null) {
            return;
        }
        StringToList stringToList = new StringToList(',');
        String TD = obj.getString("TD");
        List<String> TF = stringToList.apply(obj.getString("TF"));
        List<String> VV = stringToList.apply(obj.getString("VV"));

        String fileid = obj.getString("fileid");
        String tsdirntype = obj.getString("tsdirntype");

        String route_starts = obj.getString("route_starts");
        String region_starts = obj.getString("region_starts");
        String city_starts = obj.getString("city_starts");
        String geotype = obj.getString("geotype");

        String tags = obj.getString("tags");
        String ST = obj.getString("ST");

        if (TD != null) {
            OperandTypeID.TD.add(rules, TD);
        }

        if ((TF != null) && (TF.size() > 0)) {
            rules.addTF().set(TF);
        }

        if ((VV != null) && (VV.size() > 0)) {
            rules.addVV().set(VV);
        }

        if (fileid != null) {
            OperandTypeID.fileid.add(rules, fileid);
        }

        if (tsdirntype != null) {
            OperandTypeID.tsdirntype.add(rules, tsdirntype);
        }

        if (route_starts != null) {
            OperandTypeID.route_starts.add(rules, route_starts);
        }

        if (region_starts != null) {
            OperandTypeID.region_starts.add(rules, region_starts);
        }

        if (city_starts != null) {
            OperandTypeID.city_starts.add(rules, city_starts);
        }

        if (geotype != null) {
            OperandTypeID.geotype.add(rules, geotype);
        }

        if (tags != null) {
            OperandTypeID.tags.add(rules, tags);
        }

        if (ST != null) {
            OperandTypeID.ST.add(rules, ST);
        }
    }

    static public void decodeRules(JSONArrayFacade operands, solvedex.gcfselectors.GCFileSelector result) throws Exception {
        // Entries are applied in array order. A TYPE that names no OperandTypeID constant makes
        // valueOf throw, which aborts the whole decode. The ID key that encodeRules writes is not
        // read.
        for (int i = 0;i<operands.size();i++) {
            JSONObjectFacade o = operands.getObject(i);            
            OperandTypeID.valueOf(o.getString("TYPE")).add(result,o.getString("value"));
        }
    }

    static public List<Map<String,Object>> encodeRules(GCFileSelector selector) {
        java.util.ArrayList<java.util.Map<String, Object>> result = new ArrayList<>();
        // Only SelectorOperand predicates that report isSet are written; any other predicate in
        // the selector, and any unset operand, is left out of the output.
        for (Predicate<RawTrafficDataPlusFilenameAndTags> s : selector) {
            if (s instanceof SelectorOperand) {
                SelectorOperand op = ((SelectorOperand) s);
                if (op.isSet()) {
                    java.util.HashMap<String, Object> opData = new HashMap<>();
                    opData.put("TYPE", op.getTypeID());
                    opData.put("ID", op.ID);
                    opData.put("value", op.getValueAsString());
                    result.add(opData);
                }
            }
        }
        return result;
    }

    static private String toString(Object o) {
        if (o == null) {
            return null;
        }
        return o.toString();
    }
}

/*
 * Finds the tightest gap in a sorted sequence. The constructor precomputes the gaps between
 * neighbouring values, and exec picks the smallest absolute gap below the cutoff and appends it to
 * result.
 */
package com.wellalin.trafficsensors2;

import java.util.ArrayList;
import java.util.List;

public class ComputeLocalMinimae {

    private final List<Long> sortedValues;
    protected int differenceCutoffValue = 30;
    final long[] differences;
    final long[] absdifferences;
    final List<LocalMinimae> result = new ArrayList<>();

    /**
     * Entry i holds value i+1 minus value i, so n values give n-1 differences, and an empty list
     * gives a negative array size and fails.
     */
    protected ComputeLocalMinimae(List<Long> sortedValues) {
        this.sortedValues = sortedValues;
        differences = new long[sortedValues.size() - 1];
        absdifferences = new long[sortedValues.size() - 1];
        for (int i = 1; i < sortedValues.size(); i++) {
            differences[i - 1] = sortedValues.get(i) - sortedValues.get(i - 1);
            absdifferences[i - 1] = Math.abs(differences[i - 1]);
        }
    }

    public void exec() {
        // Starts at Long.MAX_VALUE so any gap under the cutoff replaces it, and index -1 marks no
        // match. For 100, 140, 152, 160 the gaps are 40, 12 and 8, giving index 2 and value 160.
        LocalMinimae potentialLocal = new LocalMinimae(Long.MAX_VALUE,-1);
        for (int i = 0; i < absdifferences.length; i++) {
            // Strict comparisons keep the first of equal gaps and skip a gap of exactly 30.
            if (absdifferences[i] < differenceCutoffValue && absdifferences[i] < potentialLocal.derivativeValue) {
                potentialLocal.derivativeValue = absdifferences[i];
                potentialLocal.index = i;
                potentialLocal.value = sortedValues.get(i + 1);
            }
        }

        if (potentialLocal.index > -1) {
            result.add(potentialLocal);
        }
    }

    //alternative strategy: move down from the current point until a difference exceeds the cutoff
    private int moveDownValley(LocalMinimae potentialLocal) {
        int i = potentialLocal.index + 1;
        for (; i < absdifferences.length; i++) {

            if (absdifferences[i] < potentialLocal.value) {
                potentialLocal.index = i;
                potentialLocal.value = absdifferences[i];
            }
            if (absdifferences[i] > differenceCutoffValue) {
                break;
            }
        }
        return i;
    }


    class LocalMinimae {
        long derivativeValue;
        long value;
        int index;

        public LocalMinimae(long minDValue, int minValueAt) {
            this.derivativeValue = minDValue;
            this.index = minValueAt;
        }
    }

}

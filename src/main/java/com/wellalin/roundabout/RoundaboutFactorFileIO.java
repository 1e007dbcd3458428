/*
 * Reads a text factor file into LegExitTimeFactors. After two header lines, each entry leg has one
 * skipped line followed by eight lines, one per exit leg, each holding comma-separated per-frame
 * probabilities. Empty lines leave that table unchanged.
 */
package com.wellalin.roundabout;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RoundaboutFactorFileIO {
    public void decode(File f, LegExitTimeFactors result) throws IOException {
        final List<String> lines = CopyUtils.loadStrings(f);
        decode(lines, result);
    }


    public void decode(List<String> lines, LegExitTimeFactors result) {
        int lineID = 0;
        // skip the two leading lines
        lineID++;
        lineID++;

        for (int entryLegDir = 1; entryLegDir < 9; entryLegDir++) {
            lineID++;
            for (int exitLegDir = 1; exitLegDir < 9; exitLegDir++) {
                final String line = lines.get(lineID);
                if (line.length() > 0) {
                    final double[] probability = RawFmtUtils.splitDouble(line, ',');
                    result.getExitFactors(entryLegDir).setFactors(exitLegDir, probability);
                }
                lineID++;
            }
        }
    }

}

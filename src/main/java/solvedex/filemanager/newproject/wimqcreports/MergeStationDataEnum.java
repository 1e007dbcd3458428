/*
 * Holds named tables that map source station IDs to the combined station each one joins. As a
 * Consumer of the decoder, each constant rewrites the decoder's mergeInfo map. Main applies the
 * chosen constant before the decoder loads its file. vicroads is the only table, and Main's prompt
 * offers it as the default.
 */
package solvedex.filemanager.newproject.wimqcreports;

import solvedex.gcfreader.extensions.wellalin.WIMCSVCheckDecoder;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Sets of station IDs to merge into combined stations.
 */
public enum MergeStationDataEnum implements Consumer<WIMCSVCheckDecoder> {

    vicroads {
                @Override
                public void accept(WIMCSVCheckDecoder d) {
                    // Writes straight into the decoder's own map; clear() drops any earlier
                    // mappings so that only this table is in effect.
                    Map<String, String> mergeInfo = d.mergeInfo;
                    mergeInfo.clear();
                    // Keys are source IDs and values are combined IDs, so keys that share a value
                    // merge into one station: 010 and 011 both become 077-010011.
                    mergeInfo.put("010", "077-010011");
                    mergeInfo.put("011", "077-010011");

                    mergeInfo.put("ton", "048-tontos");
                    mergeInfo.put("tos", "048-tontos");

                    mergeInfo.put("1202_a", "1202");
                    mergeInfo.put("1202_b", "1202");

                    mergeInfo.put("165", "026-165665");
                    mergeInfo.put("665", "026-165665");

                    mergeInfo.put("csn", "csn_css");
                    mergeInfo.put("css", "csn_css");

                    // The ge and gw groups share the value ge_gw, so all six IDs fold into a
                    // single station rather than two.
                    mergeInfo.put("ge1", "ge_gw");
                    mergeInfo.put("ge2", "ge_gw");
                    mergeInfo.put("ge3", "ge_gw");

                    mergeInfo.put("gw1", "ge_gw");
                    mergeInfo.put("gw2", "ge_gw");
                    mergeInfo.put("gw3", "ge_gw");

                    // All eight me and mw IDs map to me_mw.
                    mergeInfo.put("me1", "me_mw");
                    mergeInfo.put("me2", "me_mw");
                    mergeInfo.put("me3", "me_mw");
                    mergeInfo.put("me4", "me_mw");

                    mergeInfo.put("mw1", "me_mw");
                    mergeInfo.put("mw2", "me_mw");
                    mergeInfo.put("mw3", "me_mw");
                    mergeInfo.put("mw4", "me_mw");

                    mergeInfo.put("sme", "sme_smw");
                    mergeInfo.put("smw", "sme_smw");

                    // gfn, gfs, gn2 and gs2 all map to gf, so these four become one station.
                    mergeInfo.put("gfn", "gf");
                    mergeInfo.put("gfs", "gf");

                    mergeInfo.put("gn2", "gf");
                    mergeInfo.put("gs2", "gf");

                    mergeInfo.put("wd1", "wd");
                    mergeInfo.put("wd2", "wd");
                    mergeInfo.put("wd3", "wd");
                    mergeInfo.put("wd4", "wd");

                    // wm1 through wm8 all map to wm, so these eight become one station.
                    mergeInfo.put("wm1", "wm");
                    mergeInfo.put("wm2", "wm");
                    mergeInfo.put("wm3", "wm");
                    mergeInfo.put("wm4", "wm");
                    mergeInfo.put("wm5", "wm");

                    mergeInfo.put("wm6", "wm");
                    mergeInfo.put("wm7", "wm");
                    mergeInfo.put("wm8", "wm");

                    mergeInfo.put("pff", "006-pffpfy");
                    mergeInfo.put("pfy", "006-pffpfy");

                    mergeInfo.put("ple", "006-pleplf");
                    mergeInfo.put("plf", "006-pleplf");

                    // Four differently named IDs are combined into wa.
                    mergeInfo.put("waf", "wa");
                    mergeInfo.put("wan", "wa");
                    mergeInfo.put("wsf", "wa");
                    mergeInfo.put("wal", "wa");

                    mergeInfo.put("wme", "wme_wmf_wmw");
                    mergeInfo.put("wmf", "wme_wmf_wmw");
                    mergeInfo.put("wmw", "wme_wmf_wmw");

                    mergeInfo.put("gis", "gis_gif");
                    mergeInfo.put("gif", "gis_gif");
                    mergeInfo.put("gsf", "gis_gif");
                    mergeInfo.put("gss", "gis_gif");

                    mergeInfo.put("7500", "044-75008500");
                    mergeInfo.put("8500", "044-75008500");

                    // Keys are plain strings, so a lookup of 045 would not find the key 45; only
                    // the exact IDs 45 and 46 map to 010-045046.
                    mergeInfo.put("45", "010-045046");
                    mergeInfo.put("46", "010-045046");
                }
            };
}

/*
 * Each constant is a strategy that builds a VehicleRec predicate, from a VehicleFilterFactory
 * class, out of either the user parameter text or the truck entry in the header's classification
 * tables. The intended order is canDo first, then create. create can throw on text that does not
 * parse (lengthM_ByChannel, lengthM) or return null when the header has no truck class (TC, TL),
 * while canDo turns those same cases into false. austroads4bin ignores both inputs and uses a
 * fixed length, and its canDo always answers false.
 */
package solvedex.gcfreader.exports;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTypeClass;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public enum CarTruckDetectorFactory {

    lengthM_ByChannel {
        @Override
        public Predicate<VehicleRec> create(RawTrafficDataHeader header, FileExportContextUserParam userInputValue) {
            // The raw parameter is read as channel=value pairs, e.g. "1=5.5, 2=7" gives {1=5.5,
            // 2=7.0}, and the whole map goes to the per-channel detector.
            Map<Integer, Double> testValues = this.parseChannelValues(userInputValue.toString());
            return new VehicleFilterFactory.DetectCarFromMaxLengthPerChannel(testValues);
        }

        @Override
        public boolean canDo(FileExportContextUserParam userInputValue, RawTrafficDataHeader header) {
            try {
                Map<Integer, Double> testValues = parseChannelValues(userInputValue.toString());
                // Any parse failure, including an entry with no '=' (which leaves nameValue[1] out
                // of bounds) or a null parameter, becomes false rather than an exception.
                return testValues.size() > 0;
            } catch (Exception e) {
                return false;
            }
        }

        // Splits on ',' and then on '='. Names and values are trimmed, a repeated channel keeps
        // its last value, and any parts after the second '=' are ignored.
        private Map<Integer, Double> parseChannelValues(String userInputValue) {
            Map<Integer, Double> result = new HashMap<>();
            //parse
            String[] nvs = RawFmtUtils.split(userInputValue.trim(), ',');
            for (String nv : nvs) {
                String[] nameValue = RawFmtUtils.split(nv, '=');
                result.put(Integer.parseInt(nameValue[0].trim()), Double.parseDouble(nameValue[1].trim()));
            }
            return result;
        }
    },
    lengthM {
        @Override
        public Predicate<VehicleRec> create(RawTrafficDataHeader header, FileExportContextUserParam userInputValue) {
            // The whole raw parameter is parsed as one number, e.g. " 5.5 " gives 5.5. Null or
            // non-numeric text throws here, which is why canDo checks the same parse first.
            return new VehicleFilterFactory.DetectCarFromMaxLength(Double.parseDouble(userInputValue.toString().trim()));
        }

        @Override
        public boolean canDo(FileExportContextUserParam userInputValue, RawTrafficDataHeader header) {
            try {
                double testValue = Double.parseDouble(userInputValue.toString().trim());
                // Zero and negative lengths are rejected as well as unparsable text.
                return testValue > 0;
            } catch (Exception ex) {
                return false;
            }
        }
    },
    TC {
        @Override
        public Predicate<VehicleRec> create(RawTrafficDataHeader header, FileExportContextUserParam userInputValue) {
            // Null when the TC table has no truck class; create then returns null instead of a
            // predicate.
            SpecialClassificationCounter scc = header.T.TC.getWKTypeClass(WKTypeClass.truck);
            if (scc == null) {
                return null;
            }
            return new VehicleFilterFactory.DetectCarFromTC(scc);

        }

        @Override
        public boolean canDo(FileExportContextUserParam userInputValue, RawTrafficDataHeader header) {
            // TC also needs the vclass field in the header's vehicle field list, because the TC
            // tests depend on each record's class.
            if (!header.VV.contains(VehicleFieldsEnum.vclass)) {
                return false;
            }
            return header.T.TC.getWKTypeClass(WKTypeClass.truck) != null;
        }
    },
    TL {
        @Override
        public Predicate<VehicleRec> create(RawTrafficDataHeader header, FileExportContextUserParam userInputValue
        ) {
            SpecialClassificationCounter scc = header.T.TL.getWKTypeClass(WKTypeClass.truck);
            if (scc == null) {
                return null;
            }
            return new VehicleFilterFactory.DetectCarFromTL(scc);

        }

        @Override
        public boolean canDo(FileExportContextUserParam userInputValue, RawTrafficDataHeader header) {
            // Unlike TC, there is no vclass field check here, only the truck class entry in TL.
            return header.T.TL.getWKTypeClass(WKTypeClass.truck) != null;
        }
    },
    austroads4bin {
        @Override
        public Predicate<VehicleRec> create(RawTrafficDataHeader header, FileExportContextUserParam userInputValue) {
            // A fixed 6.0 threshold, independent of the header and the user parameter.
            double meters = 6.0;
            return new VehicleFilterFactory.DetectCarFromMaxLength(meters);
        }

        @Override
        public boolean canDo(FileExportContextUserParam userInputValue, RawTrafficDataHeader header) {
            // Always false, so this strategy is never reported as available, although create still
            // works if it is called directly.
            return false;
        }
    };

    public abstract Predicate<VehicleRec> create(RawTrafficDataHeader header, FileExportContextUserParam userInputValue);

    public abstract boolean canDo(FileExportContextUserParam userInputValue, RawTrafficDataHeader header);
    }

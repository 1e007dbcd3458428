/*
 * Age categories for counts; each id drops the leading underscore, so _C has id C. Each constant
 * tests an age in years through match.
 */
package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.IdDesc;

public enum TMG2022MicromobilityAge implements IdDesc {
    _N {
        public boolean match(int years) {
            // _N never matches any age.
            return false;
        }
    },

    _C {
        public boolean match(int years) {
            return (years < 13);
        }
    },

    _A {
        public boolean match(int years) {
            return (years >= 13);
        }
    },

    _X {
        public boolean match(int years) {
            // An age of 0 matches both _X and _C (0 < 13), so a caller that tests constants in
            // declaration order gets _C first.
            return (years == 0);
        }
    };

    public abstract boolean match(int years);

    // -----------------------------------------------------------------------------------
    @Override
    public String getId() {
        return this.name().substring(1);
    }

    @Override
    public String getDescription() {
        return getId();
    }
}

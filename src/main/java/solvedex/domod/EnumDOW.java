/*
 * Days of the week from Sunday to Saturday, with Sun and Sat flagged as weekend.
 */
package solvedex.domod;

public enum EnumDOW {
    Sun(true),
    Mon,Tue,Wed,Thu,Fri,
    Sat(true);

    private final boolean isWeekend;
    
    private EnumDOW(boolean isWeekend) {
        this.isWeekend = isWeekend;
    }
    
    /**
     * Monday to Friday use this and get false.
     */
    private EnumDOW() {
        this(false);
    }

    public boolean isWeekend() {
        return isWeekend;
    }

}

/*
 * Exposes the parent VCLASS's matching fraction as its value, read afresh on each call.
 */
package solvedex.gcfreader.reports.microstats;

public class VCLASSPCT extends MicroStatDerived<VCLASS> {
    public VCLASSPCT(VCLASS parent) {
        super(parent);
    }

    @Override
    public double getAsDouble() {
        return parent.getFraction();
    }
}

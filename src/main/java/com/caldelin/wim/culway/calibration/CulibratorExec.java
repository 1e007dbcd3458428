/*
 * Exposes the calibration run types as a Consumer taking an Object array, and provides a
 * command-line entry point that hands its arguments to Culibrator.doMain.
 */
package com.caldelin.wim.culway.calibration;

import java.util.Properties;
import java.util.function.Consumer;

public class CulibratorExec implements Consumer<Object[]> {

    @Override
    public void accept(Object[] params) {
        // params[0] must match a run type name exactly, as it is not lowercased the way doMain
        // does; params[1] must be a Properties and params[2], if present, the vehicle file path.
        Culibrator.CulibratorRunTypeEnum runType = Culibrator.CulibratorRunTypeEnum.valueOf(params[0].toString());

        Properties props = (java.util.Properties) params[1];

        String filename = params.length > 2 ? (String) params[2] : null;

        try {
            runType.execute(props, filename);
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        Culibrator.doMain(args);
    }

}

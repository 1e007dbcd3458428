/*
 * Draws a vehicle's side view from a VehicleRec onto a JavaFX GraphicsContext: a ground line,
 * wheels, optional axle-mass bars with labels, and optional spacing labels. Positions are worked
 * out in meters, offset by FMargin_X horizontally and FGround vertically, then multiplied by
 * m_LengthScale to get pixels; only the mass bars also add MassScale pixels per tonne. Each axle's
 * horizontal place is the running sum of spacings from getAxleOffset. The setters change instance
 * state that the next drawVehicle call reads.
 */
package com.wellalin.traffic.tagext.laf;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.formats.VehicleRec;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;

/**
 * Draws a side view of a vehicle: the ground line, the wheels, the axle masses and the axle spacings.
 * This class does not care for the drawing order of the wheels.
 * <p>
 * Parameters: 
 * m_LengthScale - on-screen pixels per meter, the same for both dimensions.
 * <p>
 * MassScale - on-screen pixels per tonne of axle mass.
 * <p>
 * FMargin_X - left offset from 0 horizontal axis, for centering axle 1
 * <p>
 * FGround - vertical offset from 0 for ground
 **/

public class VehicleRenderer  {

    private final double DEFAULT_LENGTH_SCALE = 30.0;

    /**
     * @param aSize
     * @return the width of the vehicle on the screen.
     */
    public int displayWidth(double aSize) {
        // A 4 m vehicle at the default scale gives about (4 + 0.6 + 1) × 30 = 168 pixels,
        // truncated toward zero by intValue.
        Double width = (aSize + FMargin_X + DEFAULT_DIAMETER_OF_WHEEL) * m_LengthScale;
        return width.intValue();
    }

    public void drawVehicle(VehicleRec aVehicle, GraphicsContext aGraphics) {
        // use the default color
        this.drawVehicle(aVehicle, aGraphics, 
                Paint.valueOf("black"),
                Paint.valueOf("black"),
                Paint.valueOf("yellow"),
                Paint.valueOf("red"), 
                Paint.valueOf("black"),
                true);
    }
        
    public void drawVehicle(VehicleRec aVehicle, 
            GraphicsContext aGraphics,
            Paint groundColor, 
            Paint tireColor, 
            Paint wheelColor,
            Paint massColor, 
            Paint spacingColor,
            boolean drawSmooth
            ) 
    {
        // A null vehicle draws nothing, not even the ground line.
        if (aVehicle == null) {
            return;
        }
        aGraphics.setFont(new Font("Verdana", FONT_SIZE));
        // The ground line's length is the wheelbase, even when the axles are placed from the axle
        // records.
        drawGround(aGraphics, aVehicle.wheelbaseMeters, groundColor);

        // Without axle records, a two-axle vehicle gets wheels at 0 and at the wheelbase.
        // Otherwise each axle record gets a wheel at its cumulative offset, and with no records
        // and no usable wheelbase no wheel is drawn.
        if (draw2AxleFromWheelbase(aVehicle)) {
            drawAxle(0, aGraphics, tireColor, wheelColor);
            drawAxle(aVehicle.wheelbaseMeters, aGraphics, tireColor, wheelColor);
        } else {
            for (int i = 0; i < aVehicle.axles.size(); i++) {
                drawAxle(getAxleOffset(aVehicle, i), aGraphics, tireColor, wheelColor);
            }
        }

        if (m_DrawMasses) {
            for (int i = 0; i < aVehicle.axles.size(); i++) {
                // Axles with zero mass get no bar; kilograms are divided by 1000 so MassScale
                // works per tonne.
                if (aVehicle.axles.get(i).amassKg != 0.0) {
                    drawMass(aVehicle.axles.get(i).amassKg / 1000.0, getAxleOffset(aVehicle, i), aGraphics, massColor);
                }
            }
        }

        if (m_DrawDimensions) {
            // In the wheelbase case the single label is centred at half the wheelbase; otherwise
            // each axle from index 1 labels its spacing to the previous axle.
            if (draw2AxleFromWheelbase(aVehicle)) {
                drawDimensions(aVehicle.wheelbaseMeters, aVehicle.wheelbaseMeters, aGraphics, spacingColor);
            } else {
                for (int i = 1; i < aVehicle.axles.size(); i++) {
                    drawDimensions(aVehicle.axles.get(i).aspaceMeters, getAxleOffset(aVehicle, i), aGraphics, spacingColor);
                }
            }
        }
    }

    private boolean draw2AxleFromWheelbase(VehicleRec aVehicle) {
        // no axle records, but a two axle vehicle with a known wheelbase
        return aVehicle.axles.size() == 0 && aVehicle.naxles==2 && aVehicle.wheelbaseMeters > 0.0;
    }

    
    public void setLengthScale(double value) {
        m_LengthScale = value;
    }

    public void setLengthScaleToDefault(double timesDefault) {
        // For example, timesDefault 2 gives 60 pixels per meter.
        m_LengthScale = timesDefault * DEFAULT_LENGTH_SCALE;
    }
    
    public double getLengthScale() {
        return m_LengthScale;
    }

    public void setMassScale(double value) {
        MassScale = value;
    }

    public double getMassScale() {
        return MassScale;
    }

    public double getGround() {
        return FGround;
    }

    
    public void setGround(double value) {
        FGround = value;
    }

    
    public double getMargin_X() {
        return FMargin_X;
    }

    
    public void setMargin_X(double value) {
        FMargin_X = value;
    }

    
    public void setDrawDimensions(boolean value) {
        m_DrawDimensions = value;
    }

    
    public void setDrawMasses(boolean value) {
        m_DrawMasses = value;
    }
    //-------------------------------------------------------------------
    //	  PRIVATE METHODS
    //-------------------------------------------------------------------

    private void drawGround(GraphicsContext aGraphics, double aVehicleLength, Paint color) {
        Double X_Pos1 = (FMargin_X ) * m_LengthScale;
        Double X_Pos2 = (FMargin_X + aVehicleLength) * m_LengthScale;
        Double Y_Pos = FGround * m_LengthScale;

        aGraphics.setStroke(color);
        aGraphics.strokeLine(X_Pos1.intValue(), Y_Pos.intValue(), X_Pos2.intValue(), Y_Pos.intValue());
    }

    private void drawAxle(double aOffset, GraphicsContext aGraphics, Paint tireColor, Paint wheelColor) {

        // Because this starts at 0.0, the default 1 m diameter is the one used.
        double DIAMETER_OF_WHEEL = 0.0;
        // The multiplication by m_LengthScale is done at the end
        if (DIAMETER_OF_WHEEL <= 0.0) {
            DIAMETER_OF_WHEEL = this.DEFAULT_DIAMETER_OF_WHEEL;
        }
        // With 1 m wheels and 0.1 m tires the inner disc is 0.8 m. Both discs share a centre and
        // the tire's bottom touches the ground line, so at scale 30 the 24-pixel wheel sits 3
        // pixels inside the 30-pixel tire.
        double InnerDiameter = DIAMETER_OF_WHEEL - 2.0 * THICKNESS_OF_WHEEL;
        Double X_Pos1 = (FMargin_X + aOffset - DIAMETER_OF_WHEEL / 2.0) * m_LengthScale;
        Double X_Pos2 = (FMargin_X + aOffset - InnerDiameter / 2.0) * m_LengthScale;
        Double Y_Pos1 = (FGround - DIAMETER_OF_WHEEL) * m_LengthScale;
        Double Y_Pos2 = (FGround - InnerDiameter - THICKNESS_OF_WHEEL) * m_LengthScale;
        Double vDiameter1 = DIAMETER_OF_WHEEL * m_LengthScale;
        Double vDiameter2 = InnerDiameter * m_LengthScale;
        aGraphics.setFill(tireColor); /*  Fill by tire color parameter */
        aGraphics.fillOval(X_Pos1.intValue(), Y_Pos1.intValue(), vDiameter1.intValue(), vDiameter1.intValue());
        aGraphics.setFill(wheelColor); /*  Fill by wheel color parameter */
        aGraphics.fillOval(X_Pos2.intValue(), Y_Pos2.intValue(), vDiameter2.intValue(), vDiameter2.intValue());
    }

    private void drawMass(double aMass, double aOffset, GraphicsContext aGraphics, Paint massColor) {

        aGraphics.setStroke(massColor);//in mass color
        Double X_Pos = (FMargin_X + aOffset) * m_LengthScale;
        Double Y_Pos = FGround * m_LengthScale;
        // Canvas y grows downward, so the bar hangs below the ground: an 8000 kg axle is 8 tonnes,
        // which at MassScale 10 gives an 80-pixel bar.
        Double vBottomPos = FGround * m_LengthScale + MassScale * aMass;

        aGraphics.strokeLine(X_Pos.intValue(), Y_Pos.intValue(), X_Pos.intValue(), vBottomPos.intValue());
        Double Text_Pos_X = (FMargin_X + aOffset) * m_LengthScale - 12.0;
        Double Text_Pos_Y = (double) (vBottomPos.floatValue() + FONT_SIZE + 1.0f);

        String vStrMass = df.apply(aMass);
        aGraphics.strokeText(vStrMass, Text_Pos_X.intValue(), Text_Pos_Y.intValue());
    }

    private DecimalFormatEnum df = DecimalFormatEnum.df2;

    private void drawDimensions(double aspaceMeters, double aOffset, GraphicsContext aGraphics, Paint spacingColor) {
        // Going half the spacing back from the axle's offset puts the label midway between this
        // axle and the previous one.
        Double Text_Pos_X = (FMargin_X + aOffset - aspaceMeters / 2.0) * m_LengthScale - 12.0;
        Double Text_Pos_Y = FGround * m_LengthScale + FONT_SIZE + 1.0;
        aGraphics.setStroke(spacingColor);
        String vStrLength = df.apply(aspaceMeters);
        aGraphics.strokeText(vStrLength, Text_Pos_X.intValue(), Text_Pos_Y.intValue());
    }

    private int FONT_SIZE = 11;
    private double FGround = 1.2;
    private double m_LengthScale = DEFAULT_LENGTH_SCALE;
    private double MassScale = 10.0;

    private boolean m_DrawMasses = true;
    private boolean m_DrawDimensions = true;

    private double DEFAULT_DIAMETER_OF_WHEEL = 1; // wheel diameter in meters
    private double THICKNESS_OF_WHEEL = 0.1; // tire thickness in meters

    /**
     * Half a wheel plus a tire thickness, so the first wheel's left edge sits 0.1 m in from x = 0.
     * The initializer reads the two fields above, which must stay declared before it.
     */
    private double FMargin_X = DEFAULT_DIAMETER_OF_WHEEL / 2.0 + THICKNESS_OF_WHEEL;

    // Offset between the first axle and the axle at index AxleTo
    public double getAxleOffset(VehicleRec vRec, int AxleTo) {
        // An index past the end is clamped to the last axle; with no axle records it becomes -1,
        // the loop is skipped and the offset is 0.
        if (AxleTo >= vRec.axles.size()) {
            AxleTo = vRec.axles.size() - 1;
        }
        double vRes = 0;
        // Axle 0's spacing is never added, so spacings 0, 3.5 and 1.3 give offsets 0, 3.5 and 4.8.
        for (int i = 1; i < AxleTo + 1; i++) {
            vRes += vRec.axles.get(i).aspaceMeters;
        }
        return vRes;
    }

}

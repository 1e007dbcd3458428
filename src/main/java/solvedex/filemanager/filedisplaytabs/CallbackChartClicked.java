/*
 * Turns a mouse click on an XY chart into a pair of axis values and passes them to a BiConsumer.
 * attach installs the handler as the chart's click handler. handle converts the click's scene
 * position into each axis's local coordinates and asks each axis for the value shown at that spot.
 */
package solvedex.filemanager.filedisplaytabs;

import java.util.function.BiConsumer;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;

public class CallbackChartClicked implements EventHandler<MouseEvent> {

    final XYChart chart;
    final BiConsumer<Object,Object> onclick;   // called on mouse click

    protected CallbackChartClicked(XYChart c,BiConsumer<Object,Object> onclick){
        chart = c; this.onclick = onclick;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Subscribes the 'onclick' consumer to notifications on mouse click, when 'c' is a chart not
     * announcing its own click event.
     */
  
    public static CallbackChartClicked attach (XYChart c,BiConsumer<Object,Object> onclick){
    	// With no consumer nothing is attached and null is returned, so callers must allow for a
    	// null result.
    	if (onclick == null)
    		return null;
        CallbackChartClicked result = new CallbackChartClicked(c,onclick);
        // This replaces any click handler already set on the chart, because setOnMouseClicked
        // holds only one handler.
        c.setOnMouseClicked(result);
        return result;
    }

    @Override
    public void handle(MouseEvent event) {
        Point2D pointInScene = new Point2D(event.getSceneX(), event.getSceneY());
        
    
        Axis<Number> xAxis = chart.getXAxis();
        Axis<Number> yAxis = chart.getYAxis();
        // Only the horizontal coordinate matters for the X axis, so the vertical part is set to 0
        // before converting; the Y axis below does the reverse.
        double xPosInAxis = xAxis.sceneToLocal(new Point2D(pointInScene.getX(), 0)).getX() ;
        double yPosInAxis = yAxis.sceneToLocal(new Point2D(0, pointInScene.getY())).getY() ;
        Object X = xAxis.getValueForDisplay(xPosInAxis);
        Object Y = yAxis.getValueForDisplay(yPosInAxis);
        if (X == null || Y == null)
            return; // outside chart
        onclick.accept(X, Y);
      
    }

}

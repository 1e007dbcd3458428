/*
 * Turns a vehicle collection into per-channel occupancy grids and strokes one of them onto a
 * JavaFX canvas. loadGrids creates a 300-second by 1000-meter SpaceTimeGrid for each distinct
 * channel ID, numbering drawIndex in order of first appearance. Each grid then consumes the whole
 * collection, keeping only its own channel's vehicles.
 */
package com.wellalin.traffic.tagext.laf;

import solvedex.traffic.formats.VehicleRec;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Paint;

public class TrafficRenderer  { 

    public static Map<Integer, SpaceTimeGrid> loadGrids(long startTime, Collection<VehicleRec> vehicles) {
        int drawIndex = 0; // 0 or more rows

        Map<Integer, SpaceTimeGrid> grids = new HashMap<Integer, SpaceTimeGrid>();// produces nothing when no vehicles are in the list
        for (VehicleRec r : vehicles) {
            SpaceTimeGrid grid = grids.get(r.channelID);
            if (grid == null) {
                // create a new grid per channel
                grid = new SpaceTimeGrid(r.channelID, startTime, 300, 1000);
                grid.drawIndex = drawIndex;
                drawIndex++;
                grids.put(r.channelID, grid);
            }
        }        
        // fill each grid with the vehicles of its channel
        for (SpaceTimeGrid grid : grids.values()) {
            grid.accept(vehicles);//Consumer
        }
        return grids;
    }    

    /**
     * Three pixels per meter, so cell m spans x = 3m to 3m + 3, and the 1000-meter grid spans 3000
     * pixels.
     */
    double getX(int meters) {
        return meters * 3;
    }
    
    public void drawTraffic(long startTime, Collection<VehicleRec> vehicles, GraphicsContext aGraphics) {
        Map<Integer, SpaceTimeGrid> grids = loadGrids(startTime, vehicles);
        // only the first grid is drawn
        SpaceTimeGrid firstGrid = grids.values().iterator().next();
        int durationInSecondsOfGrid = firstGrid.getDurationInSeconds();
        int lengthInMetersOfGrid = firstGrid.getDistanceInMeters();

        aGraphics.setStroke(Paint.valueOf("black"));
        aGraphics.setLineWidth(3);
        for (int s = 0; s < durationInSecondsOfGrid; s++) {
            for (int m = 0; m < lengthInMetersOfGrid; m++) {
                if (firstGrid.occupancy[s][m]) {
                    // The y coordinate is drawIndex + 3 whatever the second s, so the occupied
                    // cells of every second land on the same row.
                    aGraphics.strokeLine(getX(m), firstGrid.drawIndex+3, getX(m + 1), firstGrid.drawIndex+3);
                }
            }
        }
    }    
}

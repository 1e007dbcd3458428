/*
 * Names a fixed palette of JavaFX colours and converts one to an RGBColor by casting its red,
 * green and blue components to int.
 */
package solvedex.filemanager;

import solvedex.tupiai.opencv.RGBColor;

import javafx.scene.paint.Color;

public enum VRModelColorEnum
{
	purple(Color.PURPLE),
	red(Color.RED),
	green(Color.GREEN),
	black(Color.BLACK),
	white(Color.WHITE),
    yellow(Color.YELLOW),
    orange(Color.ORANGE);
	
	public final Color c; 
	VRModelColorEnum(Color c)
	{
		this.c = c;
	}
	RGBColor toRGBColor()
	{
		final RGBColor result = new RGBColor((int)c.getRed(), (int)c.getGreen(), (int)c.getBlue());
		return result;
	}
}

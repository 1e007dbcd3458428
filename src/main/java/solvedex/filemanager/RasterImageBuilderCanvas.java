/*
 * Plots single points onto a JavaFX canvas through the pixel writer of the superclass's
 * GraphicsContext, painting the fixed MAIN and EDGE colours and never the colour passed in. The
 * pattern per point comes from the HowToDraw constant picked by setSize; close and start do
 * nothing.
 */
package solvedex.filemanager;

import solvedex.tupiai.opencv.flows.RasterImageBuilder;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.PixelWriter;
import javafx.scene.paint.Color;

/**
 * 
 * Backing implementation for {@link RasterImageBuilder} to draw into a Canvas, via a GraphicsContext.  
 *  
 *
 * 
 */
public class RasterImageBuilderCanvas extends ToCanvas implements RasterImageBuilder {

	RasterImageBuilderCanvas(GraphicsContext t) {
		super(t);
	}
	private HowToDraw howToDraw = HowToDraw.LARGE;
	
	Color MAIN 		= Color.BLACK;
	Color EDGE 		= Color.AQUA;
	
	@Override
	public void close() throws Exception{ 
	}

	@Override
	public void start() {
	}

	/**
	 * Choose from a pre-defined set of render methods. 
	 * @param index
	 */
	public void setSize(int index) {
		// Index follows declaration order: 0 is TINY, 1 is MEDIUM, 2 is LARGE; any other value
		// throws ArrayIndexOutOfBoundsException.
		howToDraw = HowToDraw.values()[index];
	}
	
	@Override
	public void setRGB(int x, int y, int RBG) {
		howToDraw.draw(gc.getPixelWriter(), x, y, RBG, this);
	}
	
	enum HowToDraw {
		TINY{
			@Override
			protected void draw(PixelWriter pw, int x, int y, int RBG, RasterImageBuilderCanvas me) {
				pw.setColor(x, y, me.MAIN);
			}
		},
		/**
		 * Draws a plus shape: the centre in MAIN and its four side neighbours in EDGE.
		 */
		MEDIUM{
			@Override
			protected void draw(PixelWriter pw, int x, int y, int RBG, RasterImageBuilderCanvas me) {
				pw.setColor(x, y, me.MAIN);
				pw.setColor(x-1, y, me.EDGE);
				pw.setColor(x, y-1, me.EDGE);
				pw.setColor(x, y+1, me.EDGE);
				pw.setColor(x+1, y, me.EDGE);
			}
		},
		/**
		 * Fills the 3x3 block: for a point at (5,5), the corner (4,4) gets EDGE and the side pixel
		 * (4,5) gets MAIN.
		 */
		LARGE{
			@Override
			protected void draw(PixelWriter pw, int x, int y, int RBG, RasterImageBuilderCanvas me) {
				pw.setColor(x-1, y-1, me.EDGE);
				pw.setColor(x-1, y, me.MAIN);
				pw.setColor(x-1, y+1, me.EDGE);
				pw.setColor(x, y-1, me.MAIN);
				pw.setColor(x, y, me.MAIN);
				pw.setColor(x, y+1, me.MAIN);
				pw.setColor(x+1, y-1, me.EDGE);
				pw.setColor(x+1, y, me.MAIN);
				pw.setColor(x+1, y+1, me.EDGE);
			}
		};
		
		protected abstract void draw(PixelWriter pw, int x, int y, int RBG, RasterImageBuilderCanvas me);
	}



}

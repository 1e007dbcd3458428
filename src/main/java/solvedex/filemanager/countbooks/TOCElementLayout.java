/*
 * Adds a pixel size to the inherited position and grid cell, together with a mode saying whether
 * that size is exact or an upper bound. Zero width and height mean no size is set, and
 * hasWidthOrHeight checks for that.
 */
package solvedex.filemanager.countbooks;

/**
 * used to develop precise layouts for multiple elements on a page
 *
 */
public class TOCElementLayout extends TOCElementLayoutPosition {
    
    public enum TOCElementLayoutInterpretDimensions {
        absolute, maximum;
    }
    
    /**
     * Starts as absolute; setDimensionsAreMaximum switches it to maximum and no method switches it
     * back.
     */
    public TOCElementLayoutInterpretDimensions dimensions=TOCElementLayoutInterpretDimensions.absolute;
    
    public void setDimensionsAreMaximum() {
        dimensions=TOCElementLayoutInterpretDimensions.maximum;
    }
    
    public int widthPx = 0;
    public int heightPx = 0;
    
    public void setWidthAndHeight(int w, int h) {
        this.widthPx = w;
        this.heightPx = h;        
    }
    public boolean hasWidthOrHeight(){
        // True when either dimension is positive, so a width of 300 with a height of 0 counts as
        // sized.
        return (this.widthPx > 0) || (this.heightPx > 0);
    }
    public void clearWidthAndHeight()    {
        this.widthPx = 0;
        this.heightPx = 0;
    }
}

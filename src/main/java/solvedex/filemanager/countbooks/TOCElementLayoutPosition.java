/*
 * Holds a pixel position as top and left, and a grid cell as row and column, each in a two-slot
 * array. Zero in both pixel slots means no position is set. The cell counts as valid only when row
 * and column are both positive, so cells are numbered from 1.
 */
package solvedex.filemanager.countbooks;

public class TOCElementLayoutPosition {
    /**
     * Slot 0 is top and slot 1 is left.
     */
    private final int[] Px=new int[2];

    public void setPos(int top, int left)
    {
        this.Px[0] = top;
        this.Px[1] = left;
    }
    
    /**
     * Slot 0 is the row and slot 1 is the column, both zero until setRC is called.
     */
    private final int[] RC=new int[2];

    public void setRC(int row, int col){
        this.RC[0] = row;
        this.RC[1] = col;
    }
    
    public TOCElementLayoutPosition()
    {
        
    }
    
    /**
     * used to set the position of the element directly
     */
    public TOCElementLayoutPosition(int left, int top)
    {
        // The arguments come in left, top order but are stored top first, unlike setPos(top,
        // left); new TOCElementLayoutPosition(10, 20) gives left 10 and top 20.
        this.Px[0]=top;
        this.Px[1]=left;
    }
    public int getTop()
    {
        return this.Px[0];
    }
    public int getLeft()
    {
        return this.Px[1];
    }    
    /**
     * used to determine if this position is set
     */
    public boolean hasPosition()
    {
        // A position set explicitly to 0, 0 cannot be told apart from an unset one.
        return (Px[0] != 0) || (Px[1] != 0);
    }
    
    public int getRow()
    {
        return this.RC[0];
    }
    public int getCol()
    {
        return this.RC[1];
    }
    public boolean isRowColValid()
    {
        // For example, setRC(1, 1) is valid, while the default 0, 0 is not.
        return (this.RC[0] > 0) && (this.RC[1] > 0);
    }
}

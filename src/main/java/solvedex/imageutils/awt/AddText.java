package solvedex.imageutils.awt;

import java.awt.Graphics2D;

/**
 * A callback interface that allows the user to write the text they need.
 */
public interface AddText {

    /**
     * Called with the graphics of the frame being drawn, so the text lands on that frame.
     */
    public void add(Graphics2D graphics, AddTextContext context);
}

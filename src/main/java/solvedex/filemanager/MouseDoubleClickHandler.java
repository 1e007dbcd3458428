/*
 * Mouse handler for a table row that splits single and double clicks. A click count of 2 goes to
 * the abstract handleDoubleClick. A count of 1 calls handleFirstClick with the row's item and then
 * records the time. Other counts are ignored. handle is final, so subclasses change behaviour only
 * through these two hooks.
 */
package solvedex.filemanager;

import javafx.event.EventHandler;
import javafx.scene.control.TableRow;
import javafx.scene.input.MouseEvent;

public abstract class MouseDoubleClickHandler<X> implements EventHandler<MouseEvent>
{
    private final TableRow<X> target;
    /**
     * Time of the last single click in epoch milliseconds; until one happens it stays 0.
     */
    long lastClickCompleted;

    protected MouseDoubleClickHandler(TableRow<X> t)
    {
         this.target = t;
    }

    public final X getItem()
    {
        return target.getItem();
    }
    
    /**
     * Milliseconds since the last single click finished; before any click this equals the current
     * epoch time.
     */
    public long getTimeSinceLastClickCompleted()
    {
        return System.currentTimeMillis() - lastClickCompleted;
    }

    @Override
    public final void handle(MouseEvent event)
    {
        if(event.getClickCount() == 2)
        {
            handleDoubleClick(event);
        }
        else if (event.getClickCount() == 1)
        {
            handleFirstClick(getItem());
            lastClickCompleted = System.currentTimeMillis();
        }
    }
    
    protected void handleFirstClick(X event)
    {
        //child may override this
    }
    
    public abstract void handleDoubleClick(MouseEvent event);

}

/*
 * Counter that starts at 1 and gives the current, previous and next page IDs for navigation.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.domod.SimpleIncrementCounter;

public class PageNavNumbering extends SimpleIncrementCounter
{
    private final int lastPageID;

    public int prevID()
    {
        // On the first page this gives 0.
        return getValue() - 1;
    }

    public int nextID()
    {
        // With lastPageID 3, a value of 2 gives 3, and a value of 3 gives -1 to mark that there is
        // no next page.
        if (getValue() < lastPageID)
            return getValue() + 1;
        else
            return -1;
    }

    public int getID()
    {
        return getValue();
    }

    protected PageNavNumbering(final int lastPageID)
    {
        super(1);
        this.lastPageID = lastPageID;
    }
}

/*
 * RGB triple that SUMO elements write as "r,g,b" when it is set.
 */
package solvedex.gcfreader.extensions.eclipsesumo;

public class color
{
    public int red;
    public int green;
    public int blue;

    /**
     * Counts as set when the sum is positive, so (0,0,1) is written and the default (0,0,0) is
     * left out.
     */
    public boolean isSet()
    {
        return ((red+green+blue)>0);
    }

    @Override
    public String toString()
    {
        return red+","+green+","+blue;
    }

    public void set(int r, int g, int b)
    {
        red=r;
        green=g;
        blue=b;
    }
}

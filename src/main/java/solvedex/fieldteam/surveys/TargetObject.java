/*
 * Carries an ID that also serves as its string form.
 */
package solvedex.fieldteam.surveys;

public class TargetObject
{

    public String ID;
    @Override
    public String toString()
    {
        return ID;
    }
}

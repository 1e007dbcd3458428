/*
 * The single drawing operation the series drawers use: a straight line from (X1, Y1) to (X2, Y2).
 */
package solvedex.filemanager.sparklines;

public interface LineStroker
{
	void strokeLine(double X1, double Y1, double X2, double Y2);
}

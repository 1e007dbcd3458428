/*
 * Empty class: it declares no fields, constructors or methods.
 */
package solvedex.filemanager.importdata;

public class TabularVehicleDatFile
{
}

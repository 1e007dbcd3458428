/*
 * Empty subclass of NoInputs that gives the VivaCityLabs wizard its own inputs type.
 */
package solvedex.filemanager.newproject.vivacitylabs;

import solvedex.filemanager.newproject.NoInputs;

public class VivaCityLabsInputs
extends    NoInputs {

}

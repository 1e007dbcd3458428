/*
 * Describes a document record that gives its ID, size, title, description, author, format, share
 * count, creation and change text, write status and coordinates, and tells whether the current
 * user is its author. It is also sortable, timed and located through the interfaces it extends.
 */
package solvedex.domod;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.TimedObject;

public interface DocumentWrapper extends Comparable<DocumentWrapper>,
        TimedObject, CoordinateObject {
    
    String getID();
    long getLength();
    String getTitle();
    String getDescription();
    String getAuthor();
    String getFormat();
    int getShares();
    String getCreated();
    String getModified();
    String getWriteable();
    String getCoordinateStr();
    long getCreatedTime();
    boolean isAuthor();
    
}

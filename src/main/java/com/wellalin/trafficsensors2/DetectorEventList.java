/*
 * Holds the detections of one detector within a cluster, identified by ID, and keeps each event's
 * previous link in step with list order. reduce marks events that follow too closely, and
 * cleanupRemoved compacts the list and relinks the survivors. The count methods report pairing and
 * added state for use by the pattern tests.
 */
package com.wellalin.trafficsensors2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DetectorEventList implements Iterable<DetectionEvent> {

    private final List<DetectionEvent> _allDetections = new ArrayList<>();
    public final int ID;
    public final DetectionCluster cluster;
    public int removed;

    /**
     * Returns the internal list itself, not a copy.
     */
    public Collection<DetectionEvent> allDetections(){
        return _allDetections;
    }

    public void sortAllDetections(){
        Collections.sort(_allDetections);
    }
    
    public DetectionEvent allDetections(int index){
        return _allDetections.get(index);
    }

    public void allDetectionsAdd(DetectionEvent event){
        // The size check runs before the add, so the list can hold 101 events and the next add
        // throws.
        if (_allDetections.size() > 100) throw new TooManyDetectionsInListException();
        _allDetections.add(event);
    }

    public void allDetectionsAddAll(Collection<DetectionEvent> events){
        for(DetectionEvent e:events) allDetectionsAdd(e);
    }

    @Override
    public String toString() {
        return ID+"="+size();
    }

    public DetectorEventList(DetectionCluster c, int ID){
        cluster = c;
        this.ID = ID;
    }

    /**
     * Checking starts at index 1, so the first detection is never removed. Example: with a lockout
     * of 30, if events 1 and 2 report interTime 10 and 50, only event 1 is marked.
     */
    public int reduce(long lockoutTime){
        //TODO: also need to remove detections if there are too many and they are not lined up properly
        int removeCount = 0;
        for(int i = 1; i < _allDetections.size(); ++i){
            if (_allDetections.get(i).interTime() < lockoutTime){
                _allDetections.get(i).markForRemoval();
                ++removeCount;
            }
        }
        if (removeCount == 0) return 0;
        cleanupRemoved();
        return removeCount;
    }

    /**
     * Relinks previous so that each survivor points to the survivor before it and the first points
     * to nothing. Returns the number dropped and leaves the list untouched when that number is
     * zero.
     */
    protected int cleanupRemoved() {
        int result = 0;
        List<DetectionEvent> newList = new ArrayList<>();
        for (DetectionEvent de : _allDetections) {
            if (!de.isRemoved()) newList.add(de);
            else {
                ++result;
            }
        }
        if (result == 0) return 0;
        if (newList.size() > 0) {
            newList.get(0).previous = null;
            for (int i = 1; i < newList.size(); ++i) {
                DetectionEvent de = newList.get(i);
                de.previous = newList.get(i - 1);
            }
        }
        _allDetections.clear();
        _allDetections.addAll(newList);

        return result;
    }

    public int size(){
        return _allDetections.size();
    }

    @Override
    public Iterator<DetectionEvent> iterator() {
        return _allDetections.iterator();
    }

    /**
     * Reads the first and last entries, which bound the times only once the list is sorted; it
     * throws on an empty list.
     */
    public long firstTime(){
        return _allDetections.get(0).getTime();
    }

    public long lastTime(){
        return _allDetections.get(_allDetections.size() - 1).getTime();
    }

    public long passageTime() { return lastTime() - firstTime(); }

    public int countUnpaired(){
        int result = 0;
        for(DetectionEvent d:_allDetections) if (d.pairing == null) ++result;
        return result;
    }

    public int countAdded(){
        int result = 0;
        for(DetectionEvent d:_allDetections) if (d.wasAdded()) ++result;
        return result;
    }

    public int countOriginal(){
        int result = 0;
        for(DetectionEvent d:_allDetections) if (!d.wasAdded()) ++result;
        return result;
    }
}

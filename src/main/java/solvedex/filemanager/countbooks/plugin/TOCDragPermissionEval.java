/*
 * Decides on drops in the TOC tree and carries them out. test maps source and target to a level
 * (element 0, page 1, section 2, document 3, anything else -1) and looks up a handler in a 4x4
 * table indexed by source, then target. An unknown level or a null cell refuses the drop. test is
 * not a pure query: once a handler is found, its eval usually moves the source in the tree while
 * it computes the answer.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSection;

import java.util.function.BiPredicate;

public class TOCDragPermissionEval implements BiPredicate<TOCEntry, TOCEntry> {

    /**
     * An object matching none of the four types, null included, gets -1 and is therefore never
     * allowed.
     */
    private int getIndex(Object obj){
        if( obj instanceof TOCElement)
            return 0;
        if( obj instanceof TOCPage )
            return 1;
        if( obj instanceof TOCSection )
            return 2;
        if( obj instanceof TOCDocument )
            return 3;

        return -1;
    }

    public DragExec [] [] source_target = new DragExec[4][4];

    /**
     * Allowed pairs: element onto element or page, page onto page or section, and section onto
     * section or the document. Every other cell stays null, so the document itself can never be
     * dragged.
     */
    public TOCDragPermissionEval(){
        // 0-3 =  element, page, section, document

        source_target[0][0]= new DragElementToElement();
        source_target[0][1]= new DragElementToPage();
        source_target[0][2]= null;
        source_target[0][3]= null;

        source_target[1][0]= null;
        source_target[1][1]= new DragPageToPage();
        source_target[1][2]= new DragPageToSection();
        source_target[1][3]= null;

        source_target[2][0]= null;
        source_target[2][1]= null;
        source_target[2][2]= new DragSectionToSection();
        source_target[2][3]= new DragSectionToDocument();

        source_target[3][0]= null;
        source_target[3][1]= null;
        source_target[3][2]= null;
        source_target[3][3]= null;
    }

    @Override
    public boolean test(TOCEntry s, TOCEntry t) {
        int sI = getIndex(s);
        int tI = getIndex(t);

        if ((sI >= 0) && (tI >= 0))
        {
            // The raw DragExec type lets s and t be passed without casts; the level lookup above
            // ensures they match the types the chosen handler expects.
            DragExec de = source_target[sI][tI];
            if (de==null)
                return false;

            return de.eval(s,t);
        }
        return false;
    }

    interface DragExec<S,T>{
        boolean eval(S source, T target);
    }

    class DragElementToPage implements DragExec<TOCElement, TOCPage>{
        @Override
        public boolean eval(TOCElement source, TOCPage target) {
            if(target instanceof TOCElementPage){
                return ((TOCElementPage) target).moveTo(source);
            }
            return false;
        }
    }

    class DragElementToElement implements DragExec<TOCElement, TOCElement>{
        @Override
        public boolean eval(TOCElement s, TOCElement t) {
            // The source is detached before t.getIndex() is read, so the insert position reflects
            // the target's index after the removal.
            s.delete();
            TOCElementPage p = t.getParent();
            p.add(t.getIndex(), s);
            return true;
        }
    }

    class DragPageToPage implements DragExec<TOCPage, TOCPage>{
        @Override
        public boolean eval(TOCPage s, TOCPage t) {

            s.delete();
            t.getParent().add(t.getIndex(), s);
            return true;
        }
    }

    class DragPageToSection implements DragExec<TOCPage, TOCSection>{
        @Override
        public boolean eval(TOCPage s, TOCSection t) {
           return t.moveTo(s);
        }
    }

    class DragSectionToSection implements DragExec<TOCSection, TOCSection>{
        @Override
        public boolean eval(TOCSection s, TOCSection t) {
            s.delete();
            t.getParent().add(t.getIndex(), s);
            return true;
        }
    }

    class DragSectionToDocument implements DragExec<TOCSection, TOCDocument>{
        @Override
        public boolean eval(TOCSection s, TOCDocument t) {
            // todo consider this not allowed yet or not
            s.delete();
            t.add(s);
            return false;
        }
    }
}

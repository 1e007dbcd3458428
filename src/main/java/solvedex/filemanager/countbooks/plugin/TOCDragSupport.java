/*
 * Adds drag-and-drop moves to a TreeView of TOC entries. initialize installs a cell factory whose
 * cells route their drag events back to this instance. dragDetected remembers the picked tree item
 * and starts a MOVE drag, dragOver asks canDrag whether the item under the pointer may receive it,
 * and dragDropped hands the source and target values to onDrag. The picked item is kept in
 * draggedItem, not read back from the dragboard, which carries only its text. The cells also
 * display entries as a default tree cell would and follow changes to each tree item's graphic.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCEntry;

import java.lang.ref.WeakReference;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class TOCDragSupport<T> {

    private TreeView<TOCEntry> tree;
    private BiConsumer<TOCEntry, TOCEntry> onDrag;
    private BiPredicate<TOCEntry, TOCEntry> canDrag;

    /**
     * One factory serves every cell the tree creates; it holds this instance so that all cells
     * share the same draggedItem and callbacks.
     */
    private final TreeCellFactory treeCellFactory = new TreeCellFactory(this);

    private void debug(String meth) {
    }

    public TOCDragSupport(){
        super();
    }

    /**
     * Must run before any drag, because it replaces the tree's cell factory. A null canDrag
     * accepts every target, and a null onDrag makes drops do nothing.
     */
    public void initialize(TreeView<TOCEntry> tree,BiPredicate<TOCEntry,TOCEntry> canDrag, BiConsumer<TOCEntry, TOCEntry> onDrag){
        this.tree = tree;
        this.onDrag = onDrag;
        this.canDrag = canDrag;
        this.tree.setCellFactory(treeCellFactory);
    }

    static class TreeCellFactory implements Callback<TreeView<TOCEntry>, TreeCell<TOCEntry>> {
        private final TOCDragSupport dragSupport;

        private TreeCellFactory(TOCDragSupport ds) {
            this.dragSupport = ds;
        }

        @Override
        public TreeCell<TOCEntry> call(TreeView<TOCEntry> view) {
            // Each new cell gets all five drag handlers, which pass the cell itself and the view,
            // so the handlers know which cell the event hit.
            final TreeCell<TOCEntry> result = new DefaultTreeCellImpl();

            result.setOnDragDetected(event -> {
                dragSupport.dragDetected(event, result, view);
            });
            result.setOnDragEntered(event -> {
                dragSupport.dragEntered(event, result, view);
            });
            result.setOnDragOver(event -> {
                dragSupport.dragOver(event, result, view);
            });
            result.setOnDragDropped(event -> {
                dragSupport.dragDropped(event, result, view);
            });
            result.setOnDragDone(event -> {
                dragSupport.dragDone(event, result, view);
            });

            return result;
        }
    }

    static class DefaultTreeCellImpl extends TreeCell<TOCEntry> {

        private HBox hbox;

        private WeakReference<TreeItem<TOCEntry>> treeItemRef;

        /**
         * These strong fields keep the listeners alive for as long as the cell exists. Only the
         * weak wrappers are registered on the tree item, so the item does not hold on to the cell.
         */
        private InvalidationListener treeItemGraphicListener = observable -> updateDisplay(getItem(), isEmpty());

        private InvalidationListener treeItemListener = new TreeItemListener(this);

        private WeakInvalidationListener weakTreeItemGraphicListener = new WeakInvalidationListener(treeItemGraphicListener);

        private WeakInvalidationListener weakTreeItemListener = new WeakInvalidationListener(treeItemListener);

        /**
         * Creates a new DefaultTreeCell instance.
         */
        DefaultTreeCellImpl() {
            // This covers a tree item already present at creation; later tree item changes are
            // handled by TreeItemListener.
            super.treeItemProperty().addListener(weakTreeItemListener);
            if (getTreeItem() != null) {
                getTreeItem().graphicProperty().addListener(weakTreeItemGraphicListener);
            }
        }

        /*
         * Updates the text and graphic of this cell from the item and the
         * tree item's graphic. An item that is itself a Node is shown as the
         * graphic, next to the tree item's graphic if one is set.
         */
        private void updateDisplay(TOCEntry item, boolean empty) {
            if (item == null || empty) {
                hbox = null;
                setText(null);
                setGraphic(null);
            } else {
                // update the graphic if one is set in the TreeItem
                final TreeItem<TOCEntry> treeItem = getTreeItem();
                // Four layouts: with an item graphic, a Node item sits beside it in a reused HBox
                // with 3-pixel spacing, and any other item shows its text beside the graphic.
                // Without a graphic, a Node item becomes the graphic, and any other item shows
                // text only.
                Node graphic = treeItem == null ? null : treeItem.getGraphic();
                if (graphic != null) {
                    if (item instanceof Node) {
                        setText(null);

                        if (hbox == null) {
                            hbox = new HBox(3);
                        }
                        hbox.getChildren().setAll(graphic, (Node)item);
                        setGraphic(hbox);
                    } else {
                        hbox = null;
                        setText(item.toString());
                        setGraphic(graphic);
                    }
                } else {
                    hbox = null;
                    if (item instanceof Node) {
                        setText(null);
                        setGraphic((Node)item);
                    } else {
                        setText(item.toString());
                        setGraphic(null);
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override public void updateItem(TOCEntry item, boolean empty) {
            super .updateItem(item, empty);

            updateDisplay(item, empty);
        }
    }

    static class TreeItemListener implements InvalidationListener {

        private final DefaultTreeCellImpl parent;

        private TreeItemListener(DefaultTreeCellImpl parent) {
            this.parent = parent;
        }

        /**
         * Moves the graphic listener from the previous tree item to the new one. The previous item
         * is read from a weak reference so that the cell does not keep it alive.
         */
        @Override public void invalidated(Observable observable) {
            final TreeItem<TOCEntry> oldTreeItem = parent.treeItemRef == null ? null : parent.treeItemRef.get();

            if (oldTreeItem != null) {
                oldTreeItem.graphicProperty().removeListener(parent.weakTreeItemGraphicListener);
            }

            final TreeItem<TOCEntry> newTreeItem = parent.getTreeItem();

            if (newTreeItem != null) {
                newTreeItem.graphicProperty().addListener(parent.weakTreeItemGraphicListener);
                parent.treeItemRef = new WeakReference<TreeItem<TOCEntry>>(newTreeItem);
            }
        }
    }

    private void dragEntered(DragEvent event, TreeCell<TOCEntry> cell, TreeView<TOCEntry> view) {
        debug("Drag Entered");
    }

    private void dragOver(DragEvent event, TreeCell<TOCEntry> cell, TreeView<TOCEntry> view) {
        // Only MOVE is offered, and only when canDrag allows the dragged value onto this cell's
        // value; the event is consumed either way.
        if( canDrag == null || canDrag.test(draggedItem.getValue(), cell.getItem() ) )
            event.acceptTransferModes(TransferMode.MOVE);
        event.consume();
    }

    private void dragDropped(DragEvent event, TreeCell<TOCEntry> cell, TreeView<TOCEntry> view) {
        debug("Drag Dropped");

        // A drop onto the entry being dragged is ignored; the values are compared by identity.
        if( draggedItem.getValue() == cell.getItem() )
            return;

        if( onDrag!=null)
            onDrag.accept( draggedItem.getValue(), cell.getItem() );
    }

    private void dragDone(DragEvent event, TreeCell<TOCEntry> cell, TreeView<TOCEntry> view) {
        debug("Drag Done");
    }

    private TreeItem<TOCEntry> draggedItem = null;

    private void dragDetected(MouseEvent event, TreeCell<TOCEntry> cell, TreeView<TOCEntry> view) {
        // Set before the checks below, so it holds the tree item of the latest detected gesture
        // even when no drag starts.
        this.draggedItem = cell.getTreeItem();

        if (draggedItem == null) {
            return;
        }

        // do not allow to pick up the root node
        if (draggedItem.getParent() == null) {
            return;
        }

        Dragboard board =  view.startDragAndDrop(TransferMode.MOVE);

        TreeItem<TOCEntry> item = cell.getTreeItem();

        ClipboardContent content = new ClipboardContent();
        if (item.getValue() != null) {
            content.put(DataFormat.PLAIN_TEXT, item.getValue().toString() );
        }

        board.setContent(content);

        // The drag image is a snapshot of the tree item's icon.
        board.setDragView( item.getGraphic().snapshot(null, null));

        event.consume();
    }

}

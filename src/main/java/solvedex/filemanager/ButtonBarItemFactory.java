/*
 * Maps configured button IDs to button bar items and supplies the default bar as
 * ConfigurableItems. create turns "separator" into a SeparatorButton, a name of a
 * Files_ButtonBarItemsEnum constant into that constant, and anything else into an UnknownButton.
 * getDefaultBar fixes the default order, and get converts each item with asConfigurableItem.
 * AbstractButtonBarItem gives the non-enum items a null image, hint and text and an empty init.
 */
package solvedex.filemanager;

import solvedex.gcfreader.config.ConfigurableItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;

public class ButtonBarItemFactory implements Supplier<List<ConfigurableItem>> {

    /**
     * A null ID fails on equals and an unknown ID fails in valueOf; both are caught, so a bad
     * configured ID gives a placeholder button instead of an exception.
     */
    public ButtonBarItem create(ConfigurableItem btn) {
        try {
            if (btn.ID.equals("separator")) {
                return new SeparatorButton();
            }
            return Files_ButtonBarItemsEnum.valueOf(btn.ID);
        } catch (Exception e) {
            return new UnknownButton();
        }
    }

    public static ButtonBarItem[] getDefaultBar() {
        // Ten fixed slots, with two separators splitting the buttons into three groups.
        ButtonBarItem[] result = new ButtonBarItem[10];
        result[0] = Files_ButtonBarItemsEnum.newfile;
        result[1] = Files_ButtonBarItemsEnum.addfile;
        result[2] = Files_ButtonBarItemsEnum.cloud;
        result[3] = new SeparatorButton();
        result[4] = Files_ButtonBarItemsEnum.duplicate;
        result[5] = Files_ButtonBarItemsEnum.delete;
        result[6] = Files_ButtonBarItemsEnum.clear;
        result[7] = Files_ButtonBarItemsEnum.export;
        result[8] = new SeparatorButton();
        result[9] = Files_ButtonBarItemsEnum.gctraffic;
        return result;
    }

    @Override
    public List<ConfigurableItem> get() {
        List<ConfigurableItem> result = new ArrayList<>();
        for (ButtonBarItem item : getDefaultBar()) {
            result.add(item.asConfigurableItem());
        }
        return result;
    }

    public static interface ButtonBarItemAction {

        public void onAction(GCFileManagerWorkbenchFiles workbench, String buttonID);
    }

    public static abstract class AbstractButtonBarItem implements ButtonBarItem {

        private final String ID;

        AbstractButtonBarItem(String id) {
            this.ID = id;
        }

        @Override
        public final String getId() {
            return ID;
        }

        @Override
        public final String getPng() {
            return null;
        }

        @Override
        public final String getHint(ConfigurableItem btnConfig, GCFileManager.LanguageResourceHelper resources) {
            return null;
        }

        /**
         * Unlike the image and hint getters, getText is not final, so a subclass may supply its
         * own text.
         */
        public String getText(ConfigurableItem btnConfig, GCFileManager.LanguageResourceHelper resources) {
            return null;
        }

        @Override
        public final void init(Node button, GCFileManagerWorkbenchFiles.GCFileManagerWorkbenchFilesLocalBindings availableBindings) {
            // nothing to init
        }

        /**
         * Only the ID is kept, which is enough for create to map the item back later.
         */
        @Override
        public ConfigurableItem asConfigurableItem() {
            return new ConfigurableItem(getId());
        }

    }

    static class UnknownButton extends AbstractButtonBarItem {

        UnknownButton() {
            super("unknown");
        }

        @Override
        public Node createNode(String text, GCFileManagerWorkbenchFiles.GCFileManagerWorkbenchFilesLocalBindings availableBindings) {
            // The placeholder shows whatever text the caller passes in.
            return new Label(text);
        }

    }

    static class SeparatorButton extends AbstractButtonBarItem {

        SeparatorButton() {
            super("separator");
        }

        @Override
        public Node createNode(String text, GCFileManagerWorkbenchFiles.GCFileManagerWorkbenchFilesLocalBindings availableBindings) {
            Separator sep = new Separator(Orientation.VERTICAL);
            sep.setPrefHeight(200);
            return sep;
        }

    }
}

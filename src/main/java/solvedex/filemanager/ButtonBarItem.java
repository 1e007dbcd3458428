/*
 * Describes one button bar item: its ID, text, hint and image, how it builds and initialises its
 * JavaFX node from the workbench bindings, and how it converts back to a ConfigurableItem.
 */
package solvedex.filemanager;

import solvedex.gcfreader.config.ConfigurableItem;

import javafx.scene.Node;

public interface ButtonBarItem {

    public String getId();

    public String getText(ConfigurableItem btnConfig, GCFileManager.LanguageResourceHelper resources);

    public String getHint(ConfigurableItem btnConfig, GCFileManager.LanguageResourceHelper resources);

    public String getPng();

    public Node createNode(String text, GCFileManagerWorkbenchFiles.GCFileManagerWorkbenchFilesLocalBindings availableBindings);

    public void init(Node button, GCFileManagerWorkbenchFiles.GCFileManagerWorkbenchFilesLocalBindings availableBindings);

    public ConfigurableItem asConfigurableItem();
}

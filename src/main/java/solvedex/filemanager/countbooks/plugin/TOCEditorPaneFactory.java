/*
 * Creates and caches one editor pane per document element kind. getPage builds a pane the first
 * time a key is requested and returns that same instance afterwards, so all entries of one kind
 * share a pane. Creation loads the class named by the key through reflection, gives it the
 * controller's plugin, and then passes it to onCreate.
 */
package solvedex.filemanager.countbooks.plugin;

import java.util.HashMap;
import java.util.function.Consumer;

public class TOCEditorPaneFactory {

    private final Consumer<CBEditorPane> onCreate;

    private final HashMap<CountBooksDocumentElementEnum, CBEditorPane> dict = new HashMap<>();

    private final CountBooksPluginController pluginController;

    public TOCEditorPaneFactory(CountBooksPluginController pluginC, Consumer<CBEditorPane> onCreate){
        this.pluginController = pluginC;
        this.onCreate = onCreate;
    }

    public CBEditorPane getPage(CountBooksDocumentElementEnum key) throws Exception {
        if( key == null)
            return null;

        // If creation throws, nothing is stored, so the key is tried again on the next request.
        if( !dict.containsKey( key )) {
            CBEditorPane p = createPage(key);
            dict.put(key, p);
        }
        return dict.get(key);
    }

    private CBEditorPane createPage(CountBooksDocumentElementEnum key) throws Exception {
        if( key ==null)
            return null;

        // The pane class is looked up in this package by name. A name X loads
        // solvedex.filemanager.countbooks.plugin.X, which needs a public no-argument constructor.
        String clazz = getClass().getPackage().getName()+ "."+key.getCBEditorPaneName();
        CBEditorPane page = ((CBEditorPane)Class.forName(clazz).newInstance());
        page.setPlugin(pluginController.plugin);

        if(onCreate!=null)
            onCreate.accept( page );

        return page;
    }
}

/*
 * Builds a JavaFX tree of TreeItems mirroring a TOCDocument: the document at the root, then its
 * sections, their pages, and the elements of any TOCElementPage, all expanded. Each item gets an
 * icon from the assets folder, chosen by level, by section subtype or, for elements, by the
 * element type's name.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCEntry;
import solvedex.filemanager.countbooks.TOCPage;
import solvedex.filemanager.countbooks.TOCSection;
import solvedex.filemanager.countbooks.TOCSummarySection;

import java.io.InputStream;

import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class TOCTreeBuilder{

    private ImageView newImageView(String iconpng){

        // A missing icon resource yields null, and the tree item is then built without a graphic.
        InputStream resDoc = getClass().getResourceAsStream("/solvedex/filemanager/assets/"+iconpng);
        if( resDoc ==null)
            return null;

        ImageView result = new ImageView( new Image(resDoc));
        // Scaling is a node transform, so the icon is drawn at 70% while layout still uses the
        // image's full size.
        result.setScaleX(0.7);
        result.setScaleY(0.7);

        return result;
    }

    public TreeItem<TOCEntry>  create(TOCDocument d){

        TreeItem<TOCEntry> documentItem = new TreeItem<>(d, newImageView("ic_document.png"));
        documentItem.setExpanded(true);

        for (TOCSection section : d){

            TreeItem<TOCEntry> sectionItem;

            if(section instanceof TOCSummarySection)

                sectionItem = new TreeItem<>( section , newImageView("ic_sectionSummary.png"));

            else {
                sectionItem = new TreeItem<>( section , newImageView("ic_sectionStation.png"));
            }

            sectionItem.setExpanded(true);

            documentItem.getChildren().add( sectionItem );

            for (TOCPage page: section){
                TreeItem<TOCEntry> pageItem = new TreeItem<>( page , newImageView("ic_page.png"));
                pageItem.setExpanded(true);

                sectionItem.getChildren().add( pageItem );

                if(page instanceof TOCElementPage){
                    TOCElementPage ep = (TOCElementPage) page;

                    for(TOCElement element : ep){
                        // The icon name comes from the enum constant's name: a constant X loads
                        // ic_X.png.
                        TreeItem<TOCEntry> elementItem = new TreeItem<TOCEntry>(element, newImageView("ic_"+element.elementType.name()+".png") );

                        elementItem.setExpanded(true);

                        pageItem.getChildren().add(elementItem);
                    }
                }
            }
        }
        return documentItem;
    }
}

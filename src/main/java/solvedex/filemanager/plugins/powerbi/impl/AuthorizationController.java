/*
 * JavaFX controller for a sign-in web view that captures the authorization code from the page
 * location. After FXML injection, initialize takes the view's engine and watches its location.
 * When the location starts with the desktop redirect prefix, the text between code= and the
 * session_state parameter is stored for getAuthorizationCode. loadContent renders an HTML string
 * in the same view.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import org.w3c.dom.Document;

public class AuthorizationController {
    @FXML
    private WebView webView;

    private WebEngine webEngine;

    /**
     * Stays null until a matching redirect location is seen; later matching redirects overwrite
     * it.
     */
    private String authorizationCode = null;

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @FXML
    private void initialize() {
        webEngine = webView.getEngine();

        EventHandler<WebEvent<String>> handler = new EventHandler<WebEvent<String>>() {
            @Override
            public void handle(WebEvent<String> event) {
            }

        };
        webEngine.setOnStatusChanged(handler);

        ChangeListener<String> listener = new ChangeListener<String>() {

            final String head = "https://login.live.com/oauth20_desktop.srf?code=";
            final String tail = "&session_state=";

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // the redirect location carries the authorization code
                if( newValue.startsWith( head ) ) {
                    // For a location of head followed by XYZ&session_state=1, this stores XYZ.
                    authorizationCode = getBetween(newValue, head, tail );
                }
            }
        };
        webEngine.locationProperty().addListener(listener);
        ChangeListener<? super Document> documentChangeListener = new ChangeListener<Document>() {
            @Override
            public void changed(ObservableValue<? extends Document> observable, Document oldValue, Document newValue) {
            }
        };
        webEngine.documentProperty().addListener( documentChangeListener );
    }

    /**
     * tail must occur after head; if tail is missing, indexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private String getBetween(String text, String head, String tail ) {
        return text.substring(head.length(), text.indexOf( tail ) );
    }

    public void loadContent(String content)
    {
        webEngine = webView.getEngine();
        webEngine.loadContent( content );
    }
}

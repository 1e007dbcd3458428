/*
 * Shows a modal authorization dialog for an HTTP response. The layout is loaded from an FXML
 * resource beside this class, and the loader's controller receives the response body. After the
 * dialog closes, the controller is asked for the authorization code. The controller field is only
 * set during loading, so the layout must be loaded before the controller is used.
 */
package solvedex.filemanager.plugins.powerbi.impl;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ResponseHandler {
  private Http.Response response;
  private AuthorizationController controller;

  public void handleResponse(Http.Response response) {
    this.response = response;
    showAuthorizationDialog();
  }

  public void showAuthorizationDialog() {
    Stage dialogStage = new Stage();
    dialogStage.setTitle("Authorization");
    dialogStage.initModality(Modality.WINDOW_MODAL);
    
    dialogStage.initOwner(null);
    BorderPane page = tryLoadAuthorizationDialog();
    Scene scene = new Scene(page);
    dialogStage.setScene(scene);

    controller.loadContent(response.body);
    // showAndWait blocks until the dialog closes, so the code is read only after the user
    // finishes.
    dialogStage.showAndWait();
    controller.getAuthorizationCode();
  }

  private BorderPane tryLoadAuthorizationDialog() {
    try {
      return loadAuthorizationDialog();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  private BorderPane loadAuthorizationDialog() throws IOException {
    FXMLLoader loader = new FXMLLoader();
    loader.setLocation(ResponseHandler.class.getResource("Authorization.fxml"));
    BorderPane page = (BorderPane) loader.load();
    controller = (AuthorizationController) loader.getController();
    return page;
  }
}

/*
 * Starts the converter either as a batch run without a window or as a JavaFX window. In batch mode
 * main hands the instruction directory straight to GCConvertCommand and never launches the UI.
 * Otherwise it first writes the command-line input and output directories into the properties
 * file, then launch calls start. start builds the main screen from MainController.fxml and passes
 * this application to the controller through init. exec and openWebsite open paths and addresses
 * through the desktop shell.
 */
package solvedex.gcconvert.javafx;

import solvedex.gcconvert.GCConvertCommand;
import solvedex.gcconvert.GCConvertUIParams;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class GCConvert extends Application
{

    private Stage theStage; // the original, main screen
    public GCConvertConfigFile config;

    public Window getWindow()
    {
        return theStage;
    }

    /**
     * Opens in the OS Shell BUT only if the file exists
     */
    protected void exec(File path) throws IOException
    {
        // Null or nonexistent paths, and platforms without desktop support, are skipped silently
        // rather than raising an error.
        if (path == null)
        {
            return;
        }
        if (!path.exists())
        {
            return;
        }
        if (Desktop.isDesktopSupported())
        {
            Desktop.getDesktop().open(path);
        }
    }
    
    protected void openWebsite(String url) throws Exception
    {
        if (Desktop.isDesktopSupported())
        {
            Desktop.getDesktop().browse(new URI(url));
        }
    }

    @Override
    public void start(Stage stage) throws Exception
    {
        theStage = stage;
        // The no-argument constructor resolves to the same temp-directory properties file that
        // main wrote before launch, so this config reads back the command-line directories.
        this.config = new GCConvertConfigFile();

        FXMLLoader loader_main = new FXMLLoader(getClass().getResource("MainController.fxml"));
        Parent root_main = (Parent) loader_main.load();
        
        InputStream imgStream = getClass().getResourceAsStream("/gcf.png");
        // A missing icon resource just leaves the window with the default icon.
        if (imgStream!=null) 
        {
            Image imgIcon  = new Image(imgStream);
            stage.getIcons().add(imgIcon);
        }

        MainController controller_Main = (MainController) loader_main.getController();
        controller_Main.init(this);

        Scene scene_main = new Scene(root_main);
        stage.setScene(scene_main);
        stage.setTitle("SOLVEDEX File Converter");
        stage.setOnCloseRequest(new EventHandler<WindowEvent>()
        {
            @Override
            public void handle(WindowEvent t)
            {
                // System.exit follows Platform.exit so the process ends even if other non-daemon
                // threads are still running.
                Platform.exit();
                System.exit(0);
            }
        });
        controller_Main.doShowAbout(null);
        stage.show();

    }

    public void quit()
    {
        theStage.close();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception
    {
        GCConvertUIParams params = GCConvertUIParams.load(args);
        if (params.runMode == GCConvertUIParams.RunModeEnum.batch)
        {
            GCConvertCommand cmd = new GCConvertCommand();
            if (params.showBatchProgressInGUI)
            {
                
            }
            cmd.execDirectory(new File(params.inputInstructionDir));
        }
        else
        {
            GCConvertConfigFile c = new GCConvertConfigFile();
            c.saveInputAndOutput(params.inputInstructionDir, params.defaultOutputDir, params.getDefaultOutputDirIsFixed());            
            launch(args);
        }
    }

}

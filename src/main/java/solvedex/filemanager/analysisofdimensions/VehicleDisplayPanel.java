package solvedex.filemanager.analysisofdimensions;

public class VehicleDisplayPanel {
}

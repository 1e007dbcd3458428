package solvedex.filemanager;

public class AIVehicleDetectionImageUtils {
}

package solvedex.filemanager;

public class MachineCodeAccess {
}

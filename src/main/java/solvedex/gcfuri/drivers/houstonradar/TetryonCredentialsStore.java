package solvedex.gcfuri.drivers.houstonradar;

public class TetryonCredentialsStore {
}

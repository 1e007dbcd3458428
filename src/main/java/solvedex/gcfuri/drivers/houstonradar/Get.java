package solvedex.gcfuri.drivers.houstonradar;

public class Get {
}

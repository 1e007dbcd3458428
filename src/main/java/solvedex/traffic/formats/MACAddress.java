package solvedex.traffic.formats;

public class MACAddress {
}

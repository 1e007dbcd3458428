package solvedex.domod;

public class TrafficServerAddressingHelper {
}

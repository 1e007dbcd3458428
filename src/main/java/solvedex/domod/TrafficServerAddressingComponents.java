package solvedex.domod;

public class TrafficServerAddressingComponents {
}

package solvedex.domod;

public class SingleStringConsumer {
}

package solvedex.relayapi.sending;

public class PostData {
}

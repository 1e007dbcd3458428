package solvedex.domod;

public class EmailAddressFormatVerifier {
}

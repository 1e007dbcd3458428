package solvedex.security;

public class GCCredentialsSimpleImpl {
}

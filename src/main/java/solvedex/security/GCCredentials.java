package solvedex.security;

public class GCCredentials {
}

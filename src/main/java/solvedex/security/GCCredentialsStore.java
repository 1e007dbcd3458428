package solvedex.security;

public class GCCredentialsStore {
}

package app.auth;

/**
 * Implements m1.a_2 and declares no members of its own.
 */
public final class AuthApi implements m1.a_2 {
}

package signinapi;

/** Builds the sign-in client. */
public final class SignInClientBuilder {
}

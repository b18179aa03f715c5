package signinapi;

/** Builds the sign-in client. */
public class SignInClientBuilder {
}

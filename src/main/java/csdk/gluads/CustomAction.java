package csdk.gluads;

/**
 * An action that an ad asks the app to perform; no handler here sends one.
 */
public class CustomAction {
}

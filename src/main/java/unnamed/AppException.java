/*
 * Unchecked exception type for the app, adding no fields or methods.
 */
package unnamed;

public final class AppException extends RuntimeException {
}

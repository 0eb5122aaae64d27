package unnamed;

public final class AppException extends Exception {
}

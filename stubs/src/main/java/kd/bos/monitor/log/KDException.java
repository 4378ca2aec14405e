// Stand-in for the host platform's kd.bos.monitor.log.KDException, written from this project's calls: an
// unchecked error carrying a message or a cause.
package kd.bos.monitor.log;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause) {
        super(cause);
    }
}

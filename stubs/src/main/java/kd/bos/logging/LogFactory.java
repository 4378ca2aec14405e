// Stand-in for the host platform's LogFactory, written from this project's calls: logs through
// java.util.logging, filling "{}" placeholders; a Throwable left over after them is logged with its trace.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            @Override
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            @Override
            public void debug(String message, Object... args) {
                log(logger, Level.FINE, message, args);
            }

            @Override
            public void info(String message, Object... args) {
                log(logger, Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(logger, Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(logger, Level.SEVERE, message, args);
            }

            @Override
            public void error(Throwable thrown) {
                log(logger, Level.SEVERE, String.valueOf(thrown), thrown);
            }
        };
    }

    private static void log(Logger logger, Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int used = 0;
        int from = 0;
        String pattern = String.valueOf(message);
        for (int at = pattern.indexOf("{}"); at >= 0 && args != null && used < args.length; at = pattern.indexOf("{}", from)) {
            text.append(pattern, from, at).append(args[used++]);
            from = at + 2;
        }
        text.append(pattern.substring(from));
        Throwable thrown = args != null && used < args.length && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        logger.logp(level, logger.getName(), null, text.toString(), thrown);
    }
}

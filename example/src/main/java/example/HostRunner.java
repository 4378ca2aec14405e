package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;
import standin.Seed;

/**
 * Does the host's part: {@code HostRunner <seed.json> <entry class> [message.json]} loads the seed into
 * the stand-in host, creates the entry class as the host would and runs it (a task: execute; an MQ
 * consumer: onMessage with the message file, a JSON object given as a map of Long numbers; an upgrade
 * service: runTask), then prints the store and every
 * non-empty SQL table.
 */
public class HostRunner {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: HostRunner <seed.json> <entry class> [message.json]");
            // Exit code 2 marks a usage error, apart from a failure inside the entry class.
            System.exit(2);
        }
        Seed.load(Files.readString(Paths.get(args[0]), StandardCharsets.UTF_8));
        // The entry class needs an accessible no-argument constructor, or this throws before the
        // seed is used.
        Object entry = Class.forName(args[1]).getDeclaredConstructor().newInstance();
        if (entry instanceof AbstractTask) {
            ((AbstractTask) entry).execute(RequestContext.get(), new HashMap<>());
        } else if (entry instanceof MessageConsumer) {
            // A message consumer needs the third argument; without it args[2] throws
            // ArrayIndexOutOfBoundsException.
            String text = Files.readString(Paths.get(args[2]), StandardCharsets.UTF_8);
            // Text that is not a JSON object reaches the consumer as the raw string.
            Object message = text;
            if (text.trim().startsWith("{")) {
                // a producer's ids and numbers arrive as Long, which JSON cannot tell from Integer
                Map<String, Object> map = SerializationUtils.fromJsonString(text, Map.class);
                // Only top-level values are widened, so {"id": 5} gives 5L, while an Integer
                // inside a nested map or list stays Integer.
                map.replaceAll((key, value) -> value instanceof Integer ? Long.valueOf((Integer) value) : value);
                message = map;
            }
            ((MessageConsumer) entry).onMessage(message, "message-1", false, new MessageAcker() {
                @Override
                public void ack(String messageId) {
                    System.out.println("ack " + messageId);
                }

                @Override
                public void deny(String messageId) {
                    System.out.println("deny " + messageId);
                }
            });
        } else if (entry instanceof WTCUpgradeService) {
            ((WTCUpgradeService) entry).runTask();
        } else {
            throw new IllegalArgumentException(args[1] + " is neither a task, a message consumer nor an upgrade service");
        }
        // Printed only when the entry returns normally; an exception skips the dump.
        System.out.println(Seed.dump());
    }
}

/*
 * Feeds PerAttPeriodParamMsgConsumer.onMessage with system-parameter messages and records each ack
 * or deny. It then checks which files get resynced, what is stored per organisation and what an
 * ill-formed message does.
 */
package kd.wtc.wtp.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.mq.MessageAcker;
import standin.Store;

class PerAttPeriodParamMsgConsumerTest {

    /**
     * Ack and deny calls in arrival order, as "ack m0" or "deny m0".
     */
    private final List<String> acks = new ArrayList<>();

    private final MessageAcker acker = new MessageAcker() {
        @Override
        public void ack(String messageId) {
            acks.add("ack " + messageId);
        }

        @Override
        public void deny(String messageId) {
            acks.add("deny " + messageId);
        }
    };

    private void send(long orgId, String data) {
        // The message id is "m" plus the number of replies so far, so consecutive acknowledged
        // sends get m0, m1 and so on.
        new PerAttPeriodParamMsgConsumer().onMessage(Map.of("orgId", orgId, "data", data), "m" + acks.size(), false, acker);
    }

    @Test
    void aChangedCutFlagResyncsTheCutFiles() {
        PeriodSeed.load();
        // A changed cut flag resyncs only file 2, queued as cut, and splits its February at the
        // version change.
        send(100L, "{\"iscult\":true,\"belong\":\"1\",\"customday\":15}");

        assertEquals(List.of("ack m0"), acks);
        // only file 2, queued as cut (type 5), is synced: February is cut at its version change
        assertEquals(List.of("1/11/811 2024-01-01..2024-01-31 1", "1/11/812 2024-02-01..2024-02-15 1",
                "2/21/812 2023-11-01..2023-11-30 0", "2/21/811 2023-12-01..2023-12-31 0",
                "2/21/811 2024-01-01..2024-01-31 1", "2/21/812 2024-02-01..2024-02-15 1",
                "2/22/812 2024-02-16..2024-02-29 1"), PeriodSeed.periods());
    }

    @Test
    void firstMessageIsABaselineAndOtherKeysAreNoChange() {
        PeriodSeed.load();
        // Org 200 has no stored parameters yet, so this message is only recorded as its baseline.
        send(200L, "{\"iscult\":true}");
        // Org 100's known keys match what is stored, and an extra key alone does not count as a
        // change, so no periods are touched.
        send(100L, "{\"iscult\":false,\"belong\":\"1\",\"customday\":15,\"other\":1}");

        assertEquals(List.of("ack m0", "ack m1"), acks);
        assertEquals(4, Store.get().select("wtp_perattperiod", null, null, null, false).size());
        // The second wtp_sysparamrecord row by id is org 200's new baseline, holding the message
        // data verbatim.
        assertEquals("{\"iscult\":true}", Store.get().select("wtp_sysparamrecord", null, null, "id", false).get(1).getString("data"));
    }

    @Test
    void aMessageOfAnotherShapeIsDenied() {
        // A plain string instead of the orgId/data map is denied and the consumer throws.
        assertThrows(KDBizException.class,
                () -> new PerAttPeriodParamMsgConsumer().onMessage("{\"orgId\":100}", "m0", false, acker));
        assertEquals(List.of("deny m0"), acks);
    }
}

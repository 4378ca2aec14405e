// Stand-in for the host platform's MessageConsumer, written from this project's calls.
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String messageId, boolean retryFlag, MessageAcker acker);
}

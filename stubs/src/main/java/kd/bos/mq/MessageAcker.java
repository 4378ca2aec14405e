// Stand-in for the host platform's MessageAcker, written from this project's calls.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);
}

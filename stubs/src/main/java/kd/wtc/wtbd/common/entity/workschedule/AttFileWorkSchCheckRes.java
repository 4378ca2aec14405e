// Stand-in for the sibling module's AttFileWorkSchCheckRes, written from this project's calls: whether a
// file's work schedules passed the check, and the messages of those that did not.
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.ArrayList;
import java.util.List;

public class AttFileWorkSchCheckRes {

    private final List<String> messages = new ArrayList<>();

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }
}

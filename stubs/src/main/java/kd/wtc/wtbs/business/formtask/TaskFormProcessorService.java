// Stand-in for the sibling module's TaskFormProcessorService, written from this project's calls: turns a
// task form into a saved task request and its sub-task dispatch requests.
package kd.wtc.wtbs.business.formtask;

public interface TaskFormProcessorService {

    void beforeGenTaskForm(Object param);

    WTCTaskForm genTaskForm(Object param);

    void afterGenTaskForm(Object param);
}

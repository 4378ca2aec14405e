// Stand-in for the host platform's ThreadPool, written from this project's calls: a pool of the stand-in
// host, which runs each task in process on the calling thread, so its effect is there when the call returns;
// what a task throws is logged and stays with the task, as on a worker thread.
package kd.bos.threads;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadPool {

    public void execute(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.getLogger(ThreadPool.class.getName()).log(Level.WARNING, "pooled task failed", e);
        }
    }
}

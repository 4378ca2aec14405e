// Stand-in for the host platform's AbstractTask, written from this project's calls: a scheduled task
// that the host runs with its request context and the schedule's parameters.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}

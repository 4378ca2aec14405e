// Stand-in for the sibling module's AbstractWtcTaskUpgrade, written from this project's calls: a
// scheduled upgrade task whose run is process(); false fails the run.
package kd.wtc.wtbs.business.task.upgrade;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public abstract class AbstractWtcTaskUpgrade extends AbstractTask {

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        if (!process()) {
            throw new KDException(new ErrorCode("upgrade.fail", "upgrade task {0} (schedule {1}) failed"),
                    getJobId(), getScheduleId());
        }
    }
}

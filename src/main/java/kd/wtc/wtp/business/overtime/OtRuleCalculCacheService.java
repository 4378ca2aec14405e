/*
 * Stores a JSON list of ChildInfo objects in the form's page cache and pairs it with a distributed
 * lock named after the view's page id. Callers take the lock with getLock, read or write the list,
 * and release it with unLock, because the read and write methods do not lock by themselves. On any
 * cache or JSON failure, both methods release the lock and throw a business exception carrying the
 * localized retry tip.
 */
package kd.wtc.wtp.business.overtime;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtp.common.ot.ChildInfo;

public class OtRuleCalculCacheService {

    private static final Log LOG = LogFactory.getLog(OtRuleCalculCacheService.class);
    String CACHE_CHILD_ATTITEM = "CACHE_CHILD_ATTITEM";

    private DLock lock;
    private final IFormView calCulView;
    private final String pageId;
    private final String tip;

    public OtRuleCalculCacheService(IFormView calCulView) {
        this.calCulView = calCulView;
        this.pageId = calCulView.getPageId();
        this.tip = ResManager.loadKDString("操作过快，请重试。", "OtRuleCalculCacheService_0",
            "wtc-wtp-business", new Object[0]);
        // The lock is keyed by page id, so views with different page ids never block each other.
        lock = DLock.create(pageId, "otRuleCalAttItemLock");
    }

    public List<ChildInfo> getChildInfoListWithLock() {
        try {
            String childInfoJson = calCulView.getPageCache().get(CACHE_CHILD_ATTITEM);
            return JSON.parseArray(childInfoJson, ChildInfo.class);
        } catch (Exception ex) {
            LOG.warn("get lock error", ex);
            DLock.forceUnlock(pageId);
            throw new KDBizException(tip);
        }
    }

    public void setChildInfoWithLock(List<ChildInfo> childInfos) {
        try {
            calCulView.getPageCache().put(CACHE_CHILD_ATTITEM, JSON.toJSONString(childInfos));
        } catch (Exception ex) {
            LOG.warn("get lock error", ex);
            DLock.forceUnlock(pageId);
            throw new KDBizException(tip);
        }
    }

    public boolean getLock() {
        // Passes 3000 as the tryLock wait and returns false if the lock is still held. The caller
        // can then show getTip.
        if (lock.tryLock(3000)) {
            return true;
        }
        return false;
    }

    public void unLock() {
        DLock.forceUnlock(pageId);
    }

    public String getTip() {
        return tip;
    }
}

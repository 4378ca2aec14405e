/*
 * Tests IncDecRuleService's base-parameter filter and the F7 item selectors of
 * IncDecConfCommonService. Helpers build rows from JSON, query ids through HRBaseServiceHelper,
 * and open nested forms. The selector test chains conf, cond and result views and sets the rule
 * date on the outermost form, and the selectors opened on the inner views respond to it.
 */
package kd.wtc.wtp.business.incrdecrrules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.FormView;
import standin.Seed;
import standin.Values;

class IncDecRuleServiceTest {

    /**
     * Also used by IncDecConfCondServiceTest.
     */
    static DynamicObject data(String entity, String json) {
        return Seed.toObject(JSON.parseObject(json), new DynamicObjectType(entity));
    }

    static List<Long> ids(String entity, QFilter... filters) {
        // Returns the ids of the rows that match every filter given.
        return Arrays.stream(new HRBaseServiceHelper(entity).query("id", filters)).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /** The child view the view shows for the form. */
    static FormView child(FormView view, String formId) {
        // The page id read from the parameter after showForm finds the view that was opened.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        view.showForm(parameter);
        return (FormView) view.getView(parameter.getPageId());
    }

    @Test
    void baseParametersValidOnTheDateAndNotYetChosen() {
        // Against 2024-02-01 and suit type 1, only config 1 should remain. Config 2 is already
        // chosen in the plan entry, 3 starts in March, 4 has control strategy 7, 5 has datastatus
        // 0, and 6 has suit type 2. The empty second entry row adds no chosen id.
        Seed.load("""
                {"entities": {"wtp_incdecconf": [
                  {"id": 1, "datastatus": "1", "bsed": "2024-01-01", "ctrlstrategy": "5", "suittype": "1"},
                  {"id": 2, "datastatus": "1", "bsed": "2024-01-01", "ctrlstrategy": "5", "suittype": "1"},
                  {"id": 3, "datastatus": "1", "bsed": "2024-03-01", "ctrlstrategy": "5", "suittype": "1"},
                  {"id": 4, "datastatus": "1", "bsed": "2024-01-01", "ctrlstrategy": "7", "suittype": "1"},
                  {"id": 5, "datastatus": "0", "bsed": "2024-01-01", "ctrlstrategy": "5", "suittype": "1"},
                  {"id": 6, "datastatus": "1", "bsed": "2024-01-01", "ctrlstrategy": "5", "suittype": "2"}]}}""");
        DynamicObjectCollection entry = data("wtp_incdecplan", "{\"entryentity\": [{\"incdecconf\": {\"id\": 2}}, {}]}")
                .getDynamicObjectCollection("entryentity");
        List<QFilter> filters = new IncDecRuleService().getIncDecConfCommonFilter(Values.toDate("2024-02-01"), entry, "incdecconf", "1");
        assertEquals(List.of(1L), ids("wtp_incdecconf", filters.toArray(new QFilter[0])));
        // A null date matches no config.
        assertTrue(ids("wtp_incdecconf", new IncDecRuleService().getIncDecConfCommonFilter(null, entry, "incdecconf", "1")
                .toArray(new QFilter[0])).isEmpty());
    }

    @Test
    void itemSelectorsFollowTheRuleDateAndTriggerType() {
        // Item 1 is type 1, saved, not original and dated January. Item 5 is not saved, 2 is type
        // 3, 3 is original, and 4 starts in June.
        Seed.load("""
                {"entities": {"wtbd_attitem": [
                  {"id": 1, "itemtype": "1", "issave": true, "enable": "1", "status": "C", "isorginattitem": false, "firstbsed": "2024-01-01"},
                  {"id": 2, "itemtype": "3", "issave": true, "enable": "1", "status": "C", "isorginattitem": false, "firstbsed": "2024-01-01"},
                  {"id": 3, "itemtype": "2", "issave": true, "enable": "1", "status": "C", "isorginattitem": true, "firstbsed": "2024-01-01"},
                  {"id": 4, "itemtype": "2", "issave": true, "enable": "1", "status": "C", "isorginattitem": false, "firstbsed": "2024-06-01"},
                  {"id": 5, "itemtype": "1", "issave": false, "enable": "1", "status": "C", "isorginattitem": false, "firstbsed": "2024-01-01"}]}}""");
        FormView conf = new FormView("wtp_incdecconf", new DynamicObject());
        FormView cond = child(conf, "wtp_incdeccond");
        FormView result = child(cond, "wtp_incdecresult");
        BeforeF7SelectEvent event = new BeforeF7SelectEvent("curattitem", new ListShowParameter());
        // With no bsed on the conf form the selector cancels the event and shows the bsed error.
        IncDecConfCommonService.getInstance().beforeF7Select(event, cond);
        assertTrue(event.isCancel());
        assertEquals(List.of("error: " + IncDecConfKDStringHelper.bsed()), cond.notifications());

        // With the rule date at midnight on 2024-02-01, the current-item filter yields only item
        // 1.
        conf.getModel().setValue("bsed", WTCDateUtils.getZeroDate(Values.toDate("2024-02-01")));
        event = new BeforeF7SelectEvent("curattitem", new ListShowParameter());
        IncDecConfCommonService.getInstance().beforeF7Select(event, cond);
        assertEquals(List.of(1L), ids("wtbd_attitem", event.getCustomQFilters().get(0)));

        event = new BeforeF7SelectEvent("resultitem", new ListShowParameter());
        // For trigger type D the result selector yields only item 2, the type 3 item.
        cond.getModel().setValue("triggertype", "D");
        IncDecConfCommonService.getInstance().beforeF7SelectOfResult(event, result);
        assertEquals(List.of(2L), ids("wtbd_attitem", event.getCustomQFilters().get(0)));
    }
}

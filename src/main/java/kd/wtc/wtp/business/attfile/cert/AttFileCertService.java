/*
 * Works out which persons need an attendance card certificate added or removed when attendance
 * files are created or change status. Both public methods gather the persons of the given files,
 * query all existing files of those persons through CertService, and group them by person id. Each
 * incoming file's atttag.attendstatus is then compared with the statuses of the person's stored
 * files. Status "1" counts as effective and "2" as not effective. A person is listed only when
 * none of the relevant stored files is effective.
 */
package kd.wtc.wtp.business.attfile.cert;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.license.CertService;

import org.apache.commons.compress.utils.Lists;

public class AttFileCertService {

    /**
     * 新建档案，获取需要新增卡证的人员id
     * 
     * @param files
     * @return
     */
    public static List<Long> getAddCertDealId(List<DynamicObject> files) {
        // The selectperson's person id takes precedence. attperson is the fallback and may hold
        // either a bare Long id or a loaded object, so the two branches read it differently.
        Set<Long> personIds =
            files.stream().map(dyn -> {
                long selectId = dyn.getLong("selectperson.person.id");
                if (dyn.get("attperson") instanceof Long) {
                    return selectId == 0 ? dyn.getLong("attperson") : selectId;
                }
                return selectId == 0 ? dyn.getLong("attperson.id") : selectId;
            }).collect(Collectors.toSet());
        List<DynamicObject> attFiles = CertService.getAttFileQueryRes(personIds,
            "id,attperson,atttag.attendstatus,startdate,enddate,bsed,bsled");
        // 按人员id分组
        Map<Long, List<DynamicObject>> id2Attfiles = attFiles.stream()
            .collect(Collectors.groupingBy((dyn -> dyn.getLong("attperson.id"))));
        // Ids are appended once per qualifying file and are not deduplicated.
        List<Long> needAddCert = Lists.newArrayList();
        for (DynamicObject file : files) {
            // Status "2" is skipped explicitly. Any status other than "1" also falls through the
            // next check, so only effective files can trigger a new card.
            String fileStatus = file.getString("atttag.attendstatus");
            if ("2".equals(fileStatus)) {
                continue;
            }
            // 仅档案状态为生效状态的进行处理
            if ("1".equals(fileStatus)) {
                Long personId = file.getLong("selectperson.person.id");
                if (personId == null || Long.valueOf(0L).equals(personId)) {
                    if ( file.get("attperson") instanceof DynamicObject) {
                        personId = file.getLong("attperson.id");
                    } else {
                        personId = file.getLong("attperson");
                    }
                }
                // Example: a new effective file for person 7 whose stored files are all in status
                // "2" adds 7. If any stored file were "1", nothing would be added.
                List<DynamicObject> dynsOfFile = id2Attfiles.get(personId);
                if (dynsOfFile == null || dynsOfFile.size() == 0) {
                    needAddCert.add(personId);
                } else {// 若存在状态为生效的档案，则不处理，若不存在，则新增
                    List<DynamicObject> efftiveFiles =
                        dynsOfFile.stream().filter(attfile -> HRStringUtils.equals("1", attfile.getString("atttag.attendstatus")))
                            .collect(Collectors.toList());
                    if (efftiveFiles.size() <= 0) {
                        needAddCert.add(personId);
                    }
                }
            }
        }
        return needAddCert;
    }

    /**
     *
     * 变更档案状态时，获取需要新增或删除卡证的人员id
     * @param files  入参- 需要变更状态的考勤档案集合
     * @return key为add的需要新增卡证的人员id，key为delete的需要删除卡证的人员id
     */
    public static Map<String, List<Long>> getUpdateCertDealId(List<DynamicObject> files) {
        // 收集人员id，查询这些人员的所有档案
        Set<Long> personIds = files.stream().map(dyn -> dyn.getLong("attperson.id")).collect(Collectors.toSet());
        List<DynamicObject> attFiles = CertService.getAttFileQueryRes(personIds,
            "id,atttag.attendstatus,attperson,hisversion,startdate,enddate,bsed,bsled");

        // 按人员id分组
        Map<Long, List<DynamicObject>> id2AllFiles =
            attFiles.stream().collect(Collectors.groupingBy((dyn -> dyn.getLong("attperson"))));
        // 需要新建的
        List<Long> needAddCert = Lists.newArrayList();
        // 需要删除的
        List<Long> needRelaseCert = Lists.newArrayList();
        // 按照档案逐一处理
        for (DynamicObject file : files) {
            // A person with no stored files is skipped, because there is no previous record to
            // compare the status with.
            Long personId = file.getLong("attperson.id");
            List<DynamicObject> attpersons = id2AllFiles.get(personId);
            // 该人员无已有档案则跳过
            if (attpersons == null || attpersons .size() == 0) {
                continue;
            }
            // oldId locates the stored record that holds the incoming file's previous state. If it
            // stays 0, the file is skipped.
            long oldId = 0L;

            // 若传入档案为当前版本且无历史版本号，通过sourcevid找到原始记录
            if (file.getString("iscurrentversion").equals("true") && HRStringUtils.isEmpty(file.getString("hisversion"))) {
                oldId = file.getLong("sourcevid");
            } else {
                // 否则通过历史版本号找到原始记录
                List<DynamicObject> oldFiles = attpersons
                    .stream().filter(
                        dyn -> dyn.getString("hisversion").equals(file.getString("hisversion")))
                    .collect(Collectors.toList());
                // When several stored files share the hisversion, the first match is used.
                if (oldFiles.size() > 0) {
                    oldId = oldFiles.get(0).getLong("id");
                }
            }

            if (oldId == 0L) {
                continue;
            }

            // 排除原始档案后的其余档案
            long finalOldId = oldId;
            // The remaining files decide whether the person already has another effective file,
            // which blocks both adding and removing.
            List<DynamicObject> personsNotCurrent =
                attpersons.stream().filter(person -> person.getLong("id") != finalOldId)
                    .collect(Collectors.toList());

            long finalOldIdTemp = oldId;
            // 老档案-老状态
            List<DynamicObject> res =
                attpersons.stream().filter(dyn -> dyn.getLong("id") == finalOldIdTemp).collect(Collectors.toList());
            // 只有当状态变化时，才需要处理
            if ((res.size() != 0)
                && !HRStringUtils.equals(res.get(0).getString("atttag.attendstatus"), file.getString("atttag.attendstatus"))) {
                // 旧状态为未生效，新状态为生效，补充卡证
                CertDealWithStatus(personsNotCurrent, needAddCert, file, personId, res.get(0), "2", "1");
                // 旧状态为生效，新状态为未生效，删除卡证
                CertDealWithStatus(personsNotCurrent, needRelaseCert, file, personId, res.get(0), "1", "2");
            }
        }
        // 返回结果包装,新增给一个key，作废给一个key

        Map<String, List<Long>> dealRes = Maps.newHashMapWithExpectedSize(2);
        // Both keys are always present, even when their lists are empty.
        dealRes.put("add", needAddCert);
        dealRes.put("delete", needRelaseCert);
        return dealRes;
    }

    // 状态按指定方向变化且其余档案中无生效档案时，记录该人员id
    private static void CertDealWithStatus(List<DynamicObject> filesWithoutOld,
        List<Long> needDealCert, DynamicObject file, Long personId, DynamicObject oldFile, String oldStatus,
        String newStatus) {
        // Trace: the stored record is "2", the incoming file is "1", and the other files are all
        // "2". The count is 0, so the id is added to the list passed in. The opposite-direction
        // call fails the status check for the same file, so a file lands in at most one list.
        if (oldStatus.equals(oldFile.getString("atttag.attendstatus"))
            && newStatus.equals(file.getString("atttag.attendstatus"))) {
            long size = filesWithoutOld.stream().filter(dyn -> dyn.getString("atttag.attendstatus").equals("1")).count();
            if (size > 0){
                // 已有生效档案，不维护卡证
                return;
            }
            needDealCert.add(personId);
        }
    }

}

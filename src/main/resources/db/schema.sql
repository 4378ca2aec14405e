-- Tables that this project's raw SQL names, with just the columns it uses (the stand-in host's H2 database).

-- system parameters (SysParamInitUpgrade)
create table t_bas_sysparaconsole (fid bigint primary key, fformid varchar(100), fenabled varchar(1) default '1');
create table t_bas_sysparameter (fparamid bigint, fviewtypeid varchar(20), forgid bigint, fdata varchar);
create table t_wtp_sysparamrecord (fid bigint primary key, forgid bigint, fdata varchar, fcreatetime timestamp, fmodifytime timestamp);

-- file schedules and the file's attendance tag (AttFileScheduleUpgradeImpl)
create table t_wtp_attfilebase (fid bigint primary key, fatttagid bigint);
create table t_wtbd_attendtag (fid bigint primary key, fattendstatus varchar(1));
create table t_wtp_wsschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_vpschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_tzschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_tpschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_periodschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_otpschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_modeschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_idpschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_exschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_cardschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_attschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');
create table t_wtp_adschedule (fattfilevid bigint, fattendstatus varchar(1) default ' ');

-- attendance state info (AttStateInfoUpgradeImpl)
create table t_wtte_info (fid bigint primary key, fcreatetime timestamp, fcreatorid bigint, fmodifytime timestamp, fmodifierid bigint, ffrozenstartdate timestamp, ffrozenenddate timestamp, faccountto timestamp, flockto timestamp, fstorageto timestamp, fallowreaccounttime timestamp, ffileboid bigint, fpersonid bigint);
create table t_wtte_infohis (fvid bigint primary key, fid bigint, fcreatetime timestamp, fcreatorid bigint, fmodifierid bigint, fmodifytime timestamp, fenable varchar(1), fdatastatus varchar(2), ffileboid bigint, fallowreaccounttime timestamp);
create table t_wtp_attstateinfo (fid bigint primary key, fcreatetime timestamp, fcreatorid bigint, fmodifytime timestamp, fmodifierid bigint, ffrozenstartdate timestamp, ffrozenenddate timestamp, faccountto timestamp, flockto timestamp, fstorageto timestamp, fallowreaccounttime timestamp, ffileboid bigint, fpersonid bigint);
create table t_wtp_attinfoconf (fid bigint primary key, fstatus varchar(1), fcreatorid bigint, fmodifierid bigint, fenable varchar(1), fcreatetime timestamp, fmodifytime timestamp, ffileboid bigint, fallowreaccounttime timestamp);
create table t_wtp_attinfoconfhis (fvid bigint primary key, fid bigint, fcreatetime timestamp, fcreatorid bigint, fmodifierid bigint, fmodifytime timestamp, fenable varchar(1), fstatus varchar(1), fdatastatus varchar(2), ffileboid bigint, fallowreaccounttime timestamp);

-- vacation rules, their entries and the base-setting extension (VacationPlanUpgradeImpl, VaBaseSetUpgradeImpl)
create table t_wtp_varule (fid bigint primary key, fvatypeid bigint, fattpolicyid bigint, fvabasesetid bigint, fvachangesetid bigint, fvaitemid bigint, froundruleid bigint, froundruleitemid bigint, fresultitemid bigint);
create table t_wtp_varuleentry (fentryid bigint primary key, fisquota varchar(1), ftimebyshiftitemid bigint, ftimebydayitemid bigint);
create table t_wtp_vabaseset_a (fid bigint primary key, fisspecialholiday varchar(1), fbreasttime int, fspecialdaytype varchar(10), fdaterangecondition varchar, fmaxholidaytime int, ftimecalctype varchar(1), fhalfdaytype varchar(1), fisaheadmax varchar(1), faheadmaxval int, faheadmaxunit varchar(10));

-- attendance plan and rule entries, the use orgs of rules (AttendPlanUpgradeImpl, AttendRuleUpgradeV1)
create table t_wtp_attendplanentry (fentryid bigint primary key, fid bigint, fseq int, fattruleid bigint, fentryboid bigint);
create table t_wtp_attendruleentry (fentryid bigint primary key, fid bigint, fseq int, fattcustimeid bigint, fentryboid bigint);
create table t_wtp_attendrule_u (fdataid bigint, fuseorgid bigint);

-- old inc/dec configs, their conditions and items, the upgrade marker table and plan entries (IncDecUpgradeImpl)
create table t_wtp_incdecconf (fid bigint primary key, fissyspreset varchar(1) default '0', ftriggertime int, ftarattitem bigint, fincdecrelation varchar(1), fcombofield varchar(1), fcondition varchar, fincdecvalue decimal(19, 4), fcheckboxfield varchar(1));
create table t_wtp_incdecconf_a (fid bigint primary key, fsuittype varchar(1));
create table t_wtp_incdeclimentry (fentryid bigint primary key, fid bigint, fseq int, flimitindex varchar(10), ffloorlogic varchar(2), ffloorvalue decimal(19, 4));
create table t_wtp_incdecattitems (fentryid bigint, fbasedataid bigint);
create table t_wtp_incdecprzentry (fentryid bigint primary key, fid bigint, fseq int, fincdecruleid bigint, fentryboid bigint);

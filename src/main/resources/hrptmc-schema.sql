-- Tables of the entities that the module reads and writes: one column a property, "id" the key.
-- Analysis objects: the main entity of each, its related entities in hrptmc_anobjjoinentity (joined where the
-- related entity's condfield equals the main entity's condvalue path), virtual ones in hrptmc_virtualentity.
create table if not exists hrptmc_analyseobject (id bigint primary key, number varchar(100), name varchar(200),
    entitynumber varchar(100), virtualentity boolean);
create table if not exists hrptmc_anobjjoinentity (id bigint primary key, anobj bigint, entitynumber varchar(100),
    entityalias varchar(100), jointype varchar(20), condfield varchar(500), condvalue varchar(500));
create table if not exists hrptmc_virtualentity (id bigint primary key, anobj bigint, number varchar(100),
    queryservice varchar(500), summarybybatch boolean);
-- Query settings of a report (report 0 holds the defaults): query scheme (1 by SQL, 2 by AlgoX), batch sizes and
-- thresholds, cache batches and timeout in seconds, the default sort.
create table if not exists hrptmc_repqueryconfig (id bigint primary key, report bigint, queryscheme varchar(10),
    exportqueryscheme varchar(10), enableentityjoinoptimize boolean, ksqldetailoptimize boolean, algoxoptimizeddimcount int,
    algoxoptimizedatacount int, ksqlcountbatch int, ksqlsumbatch int, ksqlsumthreshold int, defsorttype varchar(20),
    originalfieldsort boolean, cachebatch int, cachetimeout int, detailbatchcount int, sumbatchcount int);
merge into hrptmc_repqueryconfig key(id) values (1, 0, '1', '1', true, false, 3, 1000000, 5000, 5000, 10000, 'asc', false,
    10, 600, 1000, 1000);
create table if not exists hrptmc_reportmanage (id bigint primary key, number varchar(100), name varchar(200), anobjid bigint);
-- Jump configs of a work report, with their rules and filter field maps as entries (parentid, seq).
create table if not exists hrptmc_reportjump (id bigint primary key, report bigint, jumpreport bigint, workrpt bigint,
    rulegroup varchar(2000), index int, jumpsameanobj boolean, carryfilter boolean);
create table if not exists hrptmc_reportjump_jumpruleentry (id bigint primary key, parentid bigint, seq int, type varchar(50),
    sourcefield varchar(500), targetfield varchar(500));
create table if not exists hrptmc_reportjump_fieldmapentry (id bigint primary key, parentid bigint, seq int,
    mapsource varchar(500), maptarget varchar(500));
-- Calculation log: one row a calculation, with its strategy, concurrency scene and outcome.
create table if not exists hrptmc_rptcallog (id bigint primary key, report bigint, anobj bigint, starttime timestamp,
    endtime timestamp, user bigint, traceid varchar(100), calschema varchar(20), querytype varchar(20), currlimit boolean,
    filterfield varchar(1100), scenecode varchar(200), bizcode varchar(200), concurrentid varchar(100), calresult varchar(600));
create table if not exists hrptmc_datastoreinfo (id bigint primary key, report bigint, anobj bigint, name varchar(200),
    datatype varchar(50), biztype varchar(50), cycle varchar(50), storemode varchar(50), storekey varchar(200));
create table if not exists T_HRPTMC_WORKRPTDATA (FID bigint primary key, FWORKRPTID bigint, FUSERID bigint, FDATA clob,
    FCREATETIME timestamp, FPAGEID varchar(100));
-- Administrative organisations of the HR org module, as the report module reads them: each version row keeps its org's boid.
create table if not exists haos_adminorghr (id bigint primary key, boid bigint, number varchar(100), name varchar(200), parentorg bigint);
-- Distinct-value counts of analysis-object dimensions, by table and column.
create table if not exists hrptmc_dimcount (id bigint primary key, tablename varchar(100), fieldname varchar(100),
    dimcount int, isbigdatatable boolean);
-- Reference lines of a work report, numbered by index.
create table if not exists hrptmc_reflineconf (id bigint primary key, report bigint, workrpt bigint, index int,
    name varchar(200), valmethod varchar(50), reffield varchar(200), calrule varchar(50), linetype varchar(50),
    linecolor varchar(50), fixvalue double, displaycontent varchar(500));
-- Items of an analysis object's group fields.
create table if not exists hrptmc_anobjgroupitem (id bigint primary key, groupfield bigint, number varchar(100), name varchar(200),
    itemvalues varchar(4000));
-- Query fields of an analysis object: alias, name, value type, complex and control types, base data, enum items (JSON).
create table if not exists hrptmc_anobjqueryfield (id bigint primary key, anobj bigint, fieldalias varchar(500), fieldname varchar(200),
    valuetype varchar(50), complextype varchar(50), controltype varchar(50), basedatanum varchar(100), data varchar(4000));
-- Group fields of an analysis object: each groups the values of a source field into the items of hrptmc_anobjgroupitem.
create table if not exists hrptmc_anobjgroupfield (id bigint primary key, anobj bigint, number varchar(100), name varchar(200),
    fieldalias varchar(500));

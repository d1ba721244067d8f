-- Tables of the entities that the module reads and writes: one column a property, "id" the key.
create table if not exists hrptmc_analyseobject (id bigint primary key, number varchar(100), name varchar(200));
create table if not exists hrptmc_reportmanage (id bigint primary key, number varchar(100), name varchar(200), anobjid bigint);
create table if not exists hrptmc_reportjump (id bigint primary key, report bigint, jumpreport bigint, workrpt bigint);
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
create table if not exists hrptmc_anobjgroupitem (id bigint primary key, groupfield bigint, number varchar(100), name varchar(200));

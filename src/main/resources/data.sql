-- the first user: admin / admin123 (password kept as MD5Utils.encrypt makes it)
INSERT IGNORE INTO sys_user (id, username, password, name, isValid) VALUES ('1', 'admin', 'cad33037350de51275e74b265fffa719', 'Administrator', 'Y');

-- the mail settings row (MessageServiceImpl.sendMail): an SMTP server on this machine
INSERT IGNORE INTO sys_mail (id, type, host, port, sender, footer) VALUES ('MAIL_EMAIL', 'EMAIL', 'localhost', 25, 'dream@localhost', '');

-- [found] built-in objects
-- The built-in business objects (en_entity, isSystem 'Y'), one per entity type code of StringUtils: TSK PJT DOC PRQ TSC
-- TSP PLN MST PRD MDL; the built-in workflow RSK (wf_workflow); one default type per object (en_type); the system fields
-- of each object and of RSK (en_field + sys_fieldNum); its pages (sys_page: FORM pages ADD, EDIT, VIEW with their sys_pagefield
-- rows, one system LIST page with its sys_pagelist view; TSK's list page has sub type OWN, the default of /task/myTask)
-- and the task statuses (sys_status). TSK has no code column (TskDO), so no code field.
-- Ids: object / workflow = its type code ('TSK'); type 'TYPE_<code>'; field RPAD('FLD_<code>_<COLNAME>', 36, '_')
-- (36 long: PageServiceImpl and PageController take a shorter task field id for a task-only field); field order
-- 'FNUM_<code>_<COLNAME>'; page 'PAGE_<code>_<ADD|EDIT|VIEW|LIST>'; page field 'PF_<code>_<ADD|EDIT|VIEW>_<COLNAME>';
-- list view 'PL_<code>'; task statuses as TskDO (TSK_IN ...). COLNAME is the column name in capitals.
INSERT IGNORE INTO en_entity (id, name, objectType, orderNum, isSystem, isClose, isValid, codeRule, editionRule)
SELECT o.code, o.name, o.code, o.num, 'Y', 'N', 'Y', CONCAT('{"codeSign":"', o.code, '","codeSuffix":"SN"}'),
	'{"bigEdition":"0","editionConnect":"0","smallEdition":"2"}'
FROM (SELECT 'TSK' code, 'Task' name, 1 num UNION ALL SELECT 'PJT', 'Project', 2 UNION ALL SELECT 'DOC', 'Document', 3
	UNION ALL SELECT 'PRQ', 'Requirement', 4 UNION ALL SELECT 'TSC', 'Test case', 5 UNION ALL SELECT 'TSP', 'Test plan', 6
	UNION ALL SELECT 'PLN', 'Plan', 7 UNION ALL SELECT 'MST', 'Milestone', 8 UNION ALL SELECT 'PRD', 'Product', 9
	UNION ALL SELECT 'MDL', 'Module', 10) o;

INSERT IGNORE INTO wf_workflow (id, name, objectType, scope, orderNum, isSystem, isClose, isValid, codeRule)
VALUES ('RSK', 'Risk', 'RSK', 'PJT', 1, 'Y', 'N', 'Y', '{"codeSign":"RSK","codeSuffix":"SN"}');

INSERT IGNORE INTO en_type (id, name, objectType, orderNum, isValid)
SELECT CONCAT('TYPE_', id), 'Default', id, 1, 'Y' FROM en_entity WHERE isSystem = 'Y';

-- the fields, and the pages each shows on (ADD, EDIT, VIEW, LIST); code is read-only, name required
DROP TEMPORARY TABLE IF EXISTS found_field;
CREATE TEMPORARY TABLE found_field (objectType VARCHAR(8), colName VARCHAR(32), showName VARCHAR(64), htmlType VARCHAR(16),
	layout VARCHAR(1), num INT, defaultRule VARCHAR(255), pages VARCHAR(32), dbField VARCHAR(1) DEFAULT 'Y');
INSERT INTO found_field (objectType, colName, showName, htmlType, layout, num, defaultRule, pages)
SELECT e.id, f.* FROM en_entity e,
	(SELECT 'code' colName, 'Code' showName, 'TEXT' htmlType, 'T' layout, 1 num, '{"textLength":"64"}' defaultRule, 'EDIT,VIEW,LIST' pages
	UNION ALL SELECT 'name', 'Name', 'TEXT', 'F', 2, '{"isRequired":"Y","textLength":"256"}', 'ADD,EDIT,VIEW,LIST'
	UNION ALL SELECT 'typeId', 'Type', 'SELECT', 'T', 3, '{"setCascade":"N","selectSource":""}', 'ADD,EDIT,VIEW,LIST'
	UNION ALL SELECT 'ownerId', 'Owner', 'USER', 'T', 4, '{"userDefaultRule":"CS","userIsMul":"N"}', 'ADD,EDIT,VIEW,LIST') f
WHERE e.isSystem = 'Y' AND e.id <> 'TSK';
INSERT INTO found_field (objectType, colName, showName, htmlType, layout, num, defaultRule, pages) VALUES
	('TSK', 'name', 'Name', 'TEXT', 'F', 1, '{"isRequired":"Y","textLength":"256"}', 'ADD,EDIT,VIEW,LIST'),
	('TSK', 'ownerId', 'Owner', 'USER', 'T', 2, '{"userDefaultRule":"CS","userIsMul":"N"}', 'ADD,EDIT,VIEW,LIST'),
	('TSK', 'planStartDate', 'Planned start', 'DATE', 'T', 3, '{"dateFormatRule":"YMD"}', 'ADD,EDIT,VIEW,LIST'),
	('TSK', 'planEndDate', 'Planned end', 'DATE', 'T', 4, '{"dateFormatRule":"YMD"}', 'ADD,EDIT,VIEW,LIST'),
	('TSK', 'realStartDate', 'Actual start', 'DATE', 'T', 5, '{"dateFormatRule":"YMD"}', 'VIEW'),
	('TSK', 'realEndDate', 'Actual end', 'DATE', 'T', 6, '{"dateFormatRule":"YMD"}', 'VIEW'),
	('TSK', 'copRate', 'Completion rate', 'NUMBER', 'T', 7, '{"numberFormat":"D","numberMin":"0","numberMax":"100","numberPrecision":"0"}', 'VIEW,LIST'),
	('TSK', 'confirmWorkload', 'Confirmed workload', 'NUMBER', 'T', 8, '{"numberFormat":"D","numberMin":"0","numberPrecision":"1"}', ''),
	('TSK', 'lastEvalId', 'Evaluation', 'SELECT', 'T', 9, '{"setCascade":"N","selectSource":""}', '');
-- RSK's form pages come with its workflow design, its list page is in [flows]; auditRemark is the remark of a workflow
-- step (no column)
INSERT INTO found_field VALUES
	('RSK', 'code', 'Code', 'TEXT', 'T', 1, '{"textLength":"64"}', 'LIST', 'Y'),
	('RSK', 'name', 'Name', 'TEXT', 'F', 2, '{"isRequired":"Y","textLength":"256"}', 'LIST', 'Y'),
	('RSK', 'auditRemark', 'Remark', 'AREA', 'F', 3, '{"areaRows":"3","areaIsLimit":"N","areaLength":"2048"}', '', 'N');

-- 150 wide: the import template sizes each column by its field's display width
INSERT IGNORE INTO en_field (id, colName, showName, objectType, fieldType, htmlType, layout, orderNum, isCommon, isDBField, defaultRule,
	displayWidth, isValid)
SELECT RPAD(CONCAT('FLD_', objectType, '_', UPPER(colName)), 36, '_'), colName, showName, objectType, 'S', htmlType, layout, num,
	'N', dbField, defaultRule, 150, 'Y' FROM found_field;
INSERT IGNORE INTO sys_fieldNum (id, fieldId, objectType, orderNum)
SELECT CONCAT('FNUM_', objectType, '_', UPPER(colName)), RPAD(CONCAT('FLD_', objectType, '_', UPPER(colName)), 36, '_'), objectType, num
FROM found_field;

INSERT IGNORE INTO sys_page (id, name, objectType, pageType, subType, orderNum, isSystem, isValid)
SELECT CONCAT('PAGE_', e.id, '_', p.sub), IF(p.sub = 'LIST', CONCAT(e.name, ' list'), p.name), e.id, p.pageType,
	IF(p.sub <> 'LIST', p.sub, IF(e.id = 'TSK', 'OWN', NULL)), p.num, 'Y', 'Y' FROM en_entity e,
	(SELECT 'ADD' sub, 'Add page' name, 'FORM' pageType, 1 num UNION ALL SELECT 'EDIT', 'Edit page', 'FORM', 2
	UNION ALL SELECT 'VIEW', 'View page', 'FORM', 3 UNION ALL SELECT 'LIST', NULL, 'LIST', 4) p
WHERE e.isSystem = 'Y';
INSERT IGNORE INTO sys_pagefield (id, pageId, fieldId, orderNum, isRequired, isReaded, isReseted, isRecorded, isShowed, layout, isValid)
SELECT CONCAT('PF_', f.objectType, '_', p.sub, '_', UPPER(f.colName)), CONCAT('PAGE_', f.objectType, '_', p.sub),
	RPAD(CONCAT('FLD_', f.objectType, '_', UPPER(f.colName)), 36, '_'), f.num,
	IF(p.sub <> 'VIEW' AND f.colName = 'name', 'Y', 'N'), IF(p.sub = 'VIEW' OR f.colName = 'code', 'Y', 'N'), 'N', 'N', 'Y',
	f.layout, 'Y'
FROM found_field f, (SELECT 'ADD' sub UNION ALL SELECT 'EDIT' UNION ALL SELECT 'VIEW') p
WHERE FIND_IN_SET(p.sub, f.pages);
INSERT IGNORE INTO sys_pagelist (id, pageId, objectType, fieldView, isValid)
SELECT CONCAT('PL_', objectType), CONCAT('PAGE_', objectType, '_LIST'), objectType,
	CONCAT('{"pageSize":"20","orderBy":"modifyTime","orderByType":"desc","query":"","view":[',
	'{"f":"id","a":"center","w":"60px","t":"ID","r":"","s":false,"h":false,"i":""}',
	GROUP_CONCAT(CONCAT(',{"f":"', colName, '","a":"left","w":"150px","t":"', htmlType, '","r":"","s":true,"h":true,"i":"',
		RPAD(CONCAT('FLD_', objectType, '_', UPPER(colName)), 36, '_'), '"}') ORDER BY num SEPARATOR ''), ']}'), 'Y'
FROM found_field WHERE FIND_IN_SET('LIST', pages) GROUP BY objectType;
DROP TEMPORARY TABLE found_field;

INSERT IGNORE INTO sys_status (id, name, objectType, orderNum, isValid) VALUES
	('TSK_IN', 'Draft', 'TSK', 1, 'Y'), ('TSK_NR', 'To run', 'TSK', 2, 'Y'), ('TSK_RN', 'Running', 'TSK', 3, 'Y'),
	('TSK_WA', 'Waiting for audit', 'TSK', 4, 'Y'), ('TSK_NP', 'Audit not passed', 'TSK', 5, 'Y'),
	('TSK_PA', 'Audit passed', 'TSK', 6, 'Y'), ('TSK_CL', 'Completed', 'TSK', 7, 'Y'), ('TSK_SU', 'Suspended', 'TSK', 8, 'Y'),
	('TSK_FS', 'Stopped', 'TSK', 9, 'Y'), ('TSK_SU_IN', 'Suspended draft', 'TSK', 10, 'Y'),
	('TSK_SU_NR', 'Suspended to run', 'TSK', 11, 'Y'), ('TSK_SU_RN', 'Suspended running', 'TSK', 12, 'Y'),
	('TSK_SU_WA', 'Suspended waiting for audit', 'TSK', 13, 'Y'), ('TSK_SU_SU', 'Suspended while suspended', 'TSK', 14, 'Y');

-- [tasks] task pages, board and message setting read by /task and /tsp
-- The task's REPORT page (owner reporting work, /task/view of a running task) and AUDIT page (/task/view of a task
-- waiting for audit, /task/batchAudit): their task-only fields (ids shorter than 36, built by TaskUtil.getTaskFieldList)
-- first, then the detail group and the fields of the VIEW page, read only.
INSERT IGNORE INTO sys_page (id, name, objectType, pageType, subType, orderNum, isSystem, isValid) VALUES
	('PAGE_TSK_REPORT', 'Report page', 'TSK', 'FORM', 'REPORT', 5, 'Y', 'Y'),
	('PAGE_TSK_AUDIT', 'Audit page', 'TSK', 'FORM', 'AUDIT', 6, 'Y', 'Y');
INSERT IGNORE INTO sys_pagefield (id, pageId, fieldId, orderNum, isRequired, isReaded, isReseted, isRecorded, isShowed, layout, isValid)
SELECT CONCAT('PF_TSK_', p.sub, '_', UPPER(f.fieldId)), CONCAT('PAGE_TSK_', p.sub), f.fieldId, f.num, f.req, 'N', 'N', 'N', 'Y',
	f.layout, 'Y'
FROM (SELECT 'REPORT' sub, 'reportSign' fieldId, 1 num, 'N' req, 'F' layout UNION ALL SELECT 'REPORT', 'reportDay', 2, 'Y', 'T'
	UNION ALL SELECT 'REPORT', 'reportRate', 3, 'Y', 'T' UNION ALL SELECT 'REPORT', 'reportInWork', 4, 'Y', 'T'
	UNION ALL SELECT 'REPORT', 'reportRemainWork', 5, 'N', 'T' UNION ALL SELECT 'REPORT', 'reportQuestion', 6, 'N', 'F'
	UNION ALL SELECT 'AUDIT', 'auditSign', 1, 'N', 'F' UNION ALL SELECT 'AUDIT', 'auditResult', 2, 'Y', 'F'
	UNION ALL SELECT 'AUDIT', 'confirmRate', 3, 'Y', 'T' UNION ALL SELECT 'AUDIT', RPAD('FLD_TSK_CONFIRMWORKLOAD', 36, '_'), 4, 'N', 'T'
	UNION ALL SELECT 'AUDIT', RPAD('FLD_TSK_LASTEVALID', 36, '_'), 5, 'N', 'T' UNION ALL SELECT 'AUDIT', 'operateRemark', 6, 'N', 'F'
	UNION ALL SELECT 'REPORT', 'detailSign', 9, 'N', 'F' UNION ALL SELECT 'AUDIT', 'detailSign', 9, 'N', 'F') f,
	(SELECT 'REPORT' sub UNION ALL SELECT 'AUDIT') p
WHERE f.sub = p.sub;
INSERT IGNORE INTO sys_pagefield (id, pageId, fieldId, orderNum, isRequired, isReaded, isReseted, isRecorded, isShowed, layout, isValid)
SELECT REPLACE(pf.id, 'PF_TSK_VIEW_', CONCAT('PF_TSK_', p.sub, '_')), CONCAT('PAGE_TSK_', p.sub), pf.fieldId, 10 + pf.orderNum, 'N', 'Y',
	'N', 'N', 'Y', pf.layout, 'Y'
FROM sys_pagefield pf, (SELECT 'REPORT' sub UNION ALL SELECT 'AUDIT') p WHERE pf.pageId = 'PAGE_TSK_VIEW';

-- the units TaskUtil gives the report and audit numbers: hours and per cent
INSERT IGNORE INTO sys_unit (id, name) VALUES ('0b7d0935-7d9e-40cc-9dfd-69cccunit001', 'h'),
	('0b7d0935-7d9e-40cc-9dfd-69cccunit017', '%');

-- the columns of the task board (/task/getTaskBoard): the statuses each shows
INSERT IGNORE INTO com_scrumboard (id, name, objectType, rltStatus, displayWidth, orderNum, isValid) VALUES
	('BOARD_TSK_TODO', 'To do', 'TSK', 'TSK_IN,TSK_NR', 25, 1, 'Y'),
	('BOARD_TSK_DOING', 'In progress', 'TSK', 'TSK_RN,TSK_NP,TSK_WA', 25, 2, 'Y'),
	('BOARD_TSK_DONE', 'Done', 'TSK', 'TSK_PA,TSK_CL', 25, 3, 'Y'),
	('BOARD_TSK_STOPPED', 'Suspended or stopped', 'TSK', 'TSK_SU,TSK_FS', 25, 4, 'Y');

-- how messages of an object are sent (MessageUtils.getSendTypeMap): no setting, so system message and mail
INSERT INTO sys_advanceset (id, name, val)
SELECT 'ADV_SENDTYPE', 'sendType', '' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sys_advanceset WHERE name = 'sendType');

-- [pages] page layouts and tabs (/page)
-- the workflow roles of RSK that a node or transition page matches its user fields to (PageServiceImpl.saveOrUpdate),
-- and the creator role CR: a record's creator is related under it
INSERT IGNORE INTO wf_wfrole (id, name, val, workflowType, orderNum, isValid) VALUES
	('WFROLE_RSK_OR', 'Owner', 'OR', 'RSK', 1, 'Y'), ('WFROLE_RSK_AC', 'Actor', 'AC', 'RSK', 2, 'Y'),
	('WFROLE_RSK_RR', 'Reader', 'RR', 'RSK', 3, 'Y'), ('WFROLE_RSK_CR', 'Creator', 'CR', 'RSK', 4, 'Y');

-- [svc2] report catalogs (ReportChartService)
-- the catalog row of each built-in object (as SQLActionUtil makes for a new one): ReportChartService.saveOrUpdate files
-- a new chart of the object under it, and the project overview lists the catalogs
INSERT IGNORE INTO sys_reportchart (id, name, simpleName, objectType, chartType, status, pjtStatus, isUsePjt, width, height, orderNum,
	pjtOrderNum, isValid)
SELECT CONCAT('RC_', id), name, name, objectType, 'catalog', 'RN', 'RN', 'Y', '1', '1', 0, orderNum, 'Y' FROM en_entity WHERE isSystem = 'Y'
UNION ALL SELECT CONCAT('RC_', id), name, name, objectType, 'catalog', 'RN', 'RN', 'Y', '1', '1', 0, 10 + orderNum, 'Y' FROM wf_workflow
WHERE isSystem = 'Y';

-- [flows] record views and the RSK list page
-- The views over the workflow records that com.dream.custom.util.DataViewUtil.disposeView makes again when a
-- workflow type is added or removed: at start RSK (en_rsk) is the only type, so they are made over it alone.
CREATE OR REPLACE VIEW v_Wf_BaseWorkflow AS SELECT t.id AS objectId, t.objectType AS type, t.name, t.code, t.instanceId,
	t.statusId, t.nodeEnterTime, t.lampSign AS light, t.projectId, t.productId, t.deptId, t.deptId AS departmentId, t.ownerIds,
	t.creatorId, t.createdTime, t.modifyId, t.modifyTime FROM en_rsk t WHERE t.isValid = 'Y';
CREATE OR REPLACE VIEW wf_myreceive AS SELECT v.*, r.userId,
	MAX(CASE WHEN EXISTS (SELECT 1 FROM wf_authorizationrole a, wf_transition tr, wf_node n WHERE a.roleId = r.roleId
		AND a.isValid = 'Y' AND tr.id = a.transitionId AND tr.isValid = 'Y' AND n.id = tr.nodeId AND n.workflowId = v.instanceId
		AND n.linkedStatusId = v.statusId) THEN 'Y' ELSE 'N' END) AS hasOperateFun
	FROM v_Wf_BaseWorkflow v, wf_wfrelateobject r WHERE r.objectId = v.objectId AND r.isValid = 'Y' GROUP BY v.objectId, r.userId;
-- the default list page of RSK records (/workflow/myWorkflowList); its view PL_RSK (code and name) is made in [found]
INSERT IGNORE INTO sys_page (id, name, objectType, pageType, orderNum, isSystem, isValid)
VALUES ('PAGE_RSK_LIST', 'Risk list', 'RSK', 'LIST', 4, 'Y', 'Y');

-- [rec] records, their versions and lifecycle phases (EntityController)
-- The shared columns of the versioned objects DOC, PRQ, TSC as system fields (as the code reads them: FieldUtil.getDBFields
-- copies them into a new version, the operations read creatorId, the check-out reads versionType and checkOutUserId).
-- Ids as in [found]; order numbers after its fields.
INSERT IGNORE INTO en_field (id, colName, showName, objectType, fieldType, htmlType, layout, orderNum, isCommon, isDBField, defaultRule,
	displayWidth, isValid)
SELECT RPAD(CONCAT('FLD_', e.id, '_', UPPER(f.colName)), 36, '_'), f.colName, f.showName, e.id, 'S', f.htmlType, 'T', 4 + f.num,
	'N', 'Y', f.rule, 150, 'Y' FROM en_entity e,
	(SELECT 'ueId' colName, 'Record id' showName, 'TEXT' htmlType, 1 num, '{"textLength":"64"}' rule
	UNION ALL SELECT 'objectType', 'Object type', 'TEXT', 2, '{"textLength":"16"}'
	UNION ALL SELECT 'version', 'Version', 'TEXT', 3, '{"textLength":"32"}'
	UNION ALL SELECT 'versionType', 'Version type', 'NUMBER', 4, '{}'
	UNION ALL SELECT 'checkOutUserId', 'Checked out by', 'USER', 5, '{"userIsMul":"N"}'
	UNION ALL SELECT 'lifecycleId', 'Lifecycle', 'SELECT', 6, '{"setCascade":"N","selectSource":""}'
	UNION ALL SELECT 'phaseId', 'Phase', 'SELECT', 7, '{"setCascade":"N","selectSource":""}'
	UNION ALL SELECT 'actorId', 'Actors', 'USER', 8, '{"userIsMul":"Y"}'
	UNION ALL SELECT 'creatorId', 'Creator', 'USER', 9, '{"userIsMul":"N"}'
	UNION ALL SELECT 'createdTime', 'Created', 'TIME', 10, '{}'
	UNION ALL SELECT 'modifyId', 'Modifier', 'USER', 11, '{"userIsMul":"N"}'
	UNION ALL SELECT 'modifyTime', 'Modified', 'TIME', 12, '{}'
	UNION ALL SELECT 'isValid', 'Valid', 'TEXT', 13, '{"textLength":"1"}') f
WHERE e.id IN ('DOC', 'PRQ', 'TSC');
-- a document's file type and size go with its versions too (FieldUtil.FIELD_NAME_EXTENDNAME, FIELD_NAME_FILESIZE)
INSERT IGNORE INTO en_field (id, colName, showName, objectType, fieldType, htmlType, layout, orderNum, isCommon, isDBField, defaultRule,
	displayWidth, isValid)
VALUES (RPAD('FLD_DOC_EXTENDNAME', 36, '_'), 'extendName', 'File type', 'DOC', 'S', 'TEXT', 'T', 18, 'N', 'Y', '{"textLength":"16"}', 150, 'Y'),
	(RPAD('FLD_DOC_FILESIZE', 36, '_'), 'fileSize', 'File size', 'DOC', 'S', 'NUMBER', 'T', 19, 'N', 'Y', '{}', 150, 'Y');
INSERT IGNORE INTO sys_fieldNum (id, fieldId, objectType, orderNum)
SELECT CONCAT('FNUM_', objectType, '_', UPPER(colName)), id, objectType, orderNum FROM en_field
WHERE objectType IN ('DOC', 'PRQ', 'TSC') AND fieldType = 'S' AND orderNum > 4;

-- A requirement lifecycle: initial phase, Review, Approved; each phase offers its operations (fixTran, RuleUtil ids:
-- 6 check out, 9 rename, 10 edit, 13 phase, 18 delete, 28 assign, 50-52 test cases / decompose). Records of the type
-- 'Reviewed requirement' (TYPE_PRQ_REVIEW) follow it.
INSERT IGNORE INTO en_phase (id, name, objectType, status, orderNum, isValid) VALUES
	('PH_PRQ_REVIEW', 'Review', 'PRQ', 1, 1, 'Y'), ('PH_PRQ_APPROVED', 'Approved', 'PRQ', 1, 2, 'Y');
INSERT IGNORE INTO en_lifecycle (id, name, objectType, status, isDefault, orderNum, isValid)
VALUES ('LC_PRQ', 'Requirement lifecycle', 'PRQ', 1, 'N', 1, 'Y');
INSERT IGNORE INTO en_lifecyclephase_rlt (id, lifecycleId, phaseId, objectType, orderNum, type, fixTran, isValid) VALUES
	('LCP_PRQ_INIT', 'LC_PRQ', NULL, 'PRQ', 1, 0, ',6,9,10,28,13,50,51,52,18', 'Y'),
	('LCP_PRQ_REVIEW', 'LC_PRQ', 'PH_PRQ_REVIEW', 'PRQ', 2, 1, ',10,28,13', 'Y'),
	('LCP_PRQ_APPROVED', 'LC_PRQ', 'PH_PRQ_APPROVED', 'PRQ', 3, 1, ',6,13', 'Y');
INSERT IGNORE INTO en_type (id, name, objectType, lifecycleId, orderNum, isValid)
VALUES ('TYPE_PRQ_REVIEW', 'Reviewed requirement', 'PRQ', 'LC_PRQ', 2, 'Y');

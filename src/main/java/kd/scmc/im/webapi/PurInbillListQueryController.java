/*
 * Serves three POST endpoints that page through purchase inbound bills of entity im_purinbill and
 * return each bill header together with all of its entry rows. Every endpoint hands doQuery a base
 * filter: the operator-group variants build it through OperatorGroupFilterHelper, and the plain
 * one uses an id >= 0 filter. doQuery turns the request POJO into a key/value map and lets
 * resolveField classify each key. Main-table keys become QFilters ANDed onto the base, while each
 * billentry key runs its own query for matching bill ids, and those id sets are intersected. It
 * then counts, fetches the header page ordered by id, loads entries for only those ids, and shapes
 * both into string-keyed maps through buildRow and buildEntryRow.
 */
package kd.scmc.im.webapi;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.mpscmm.msbd.business.helper.OperatorGroupFilterHelper;
import kd.mpscmm.msbd.common.enums.OperatorGrpTypeEnum;
import kd.scmc.im.webapi.model.PurInbillQueryParam;

/**
 * 采购入库单列表查询 API
 * <p>
 * 支持条件筛选，返回单据头和表体分录列表。
 * <p>
 * 条件过滤逻辑：
 * <ul>
 *   <li>分录字段（billentry. 前缀）：先查出分录满足条件的主单ID，再按ID过滤主单，返回该主单下全部分录</li>
 *   <li>主单字段：仅过滤主单，返回该主单下全部分录</li>
 *   <li>billno：模糊查询</li>
 * </ul>
 * <p>
 * 范围字段过滤（分录+主表）：
 * <ul>
 *   <li><b>Date后缀映射</b>：字段名中含 "date" 或 "time" 的字段自动识别为Date类型，
 *       传入Date对象过滤，否则转为BigDecimal过滤。示例：
 *       <ul>
 *         <li>{@code biztime_gte} / {@code biztime_lte} — 业务时间（Date类型）</li>
 *         <li>{@code bookdate_gte} / {@code bookdate_lte} — 记账日期（Date类型）</li>
 *         <li>{@code exratedate_gte} / {@code exratedate_lte} — 汇率日期（Date类型）</li>
 *         <li>{@code billentry.qty_gte} / {@code billentry.qty_lte} — 数量（BigDecimal类型）</li>
 *         <li>{@code billentry.amount_gte} / {@code billentry.amount_lte} — 金额（BigDecimal类型）</li>
 *         <li>{@code billentry.producedate_gte} / {@code billentry.producedate_lte} — 生产日期（Date类型）</li>
 *         <li>{@code billentry.expirydate_gte} / {@code billentry.expirydate_lte} — 有效期至（Date类型）</li>
 *       </ul>
 *   </li>
 * </ul>
 */
@ApiController(value = "scmc", desc = "采购入库单列表查询")
public class PurInbillListQueryController {

    /**
     * Written to only by the catch block in doQuery.
     */
    private static final Log logger = LogFactory.getLog(PurInbillListQueryController.class);

    // ==================== 常量 ====================

    private static final String ENTITY_ID = "im_purinbill";

    /**
     * 范围过滤后缀，例如 biztime_gte=开始时间, biztime_lte=结束时间
     */
    private static final String SUFFIX_GTE = "_gte";
    private static final String SUFFIX_LTE = "_lte";

    /**
     * 默认查询主单字段
     */
    private static final String SELECT_FIELDS =
            "id,"
                    + "billno,billstatus,biztime,bookdate,exratedate,"
                    + "isvirtualbill,ischargeoffed,ischargeoff,isinitbill,hasapbusbill,supplytrans,istax,"
                    + "exchangerate,paymode,quotation,"
                    + "org,org.number,org.name,"
                    + "bizorg,bizorg.number,bizorg.name,"
                    + "bizdept,bizdept.number,bizdept.name,"
                    + "dept,dept.number,dept.name,"
                    + "supplier,supplier.number,supplier.name,"
                    + "operatorgroup,operatorgroup.number,operatorgroup.name,"
                    + "operator,operator.operatornumber,operator.operatorname,"
                    + "bizoperatorgroup,bizoperatorgroup.number,bizoperatorgroup.name,"
                    + "bizoperator,bizoperator.operatornumber,bizoperator.operatorname,"
                    + "biztype,biztype.number,biztype.name,"
                    + "billtype,billtype.name,"
                    + "invscheme,invscheme.number,invscheme.name,"
                    + "settlecurrency,settlecurrency.number,settlecurrency.name"
            ;

    /**
     * 默认查询分录字段
     */
    private static final String ENTRY_FIELDS =
            "id,"
                    + "billentry.id entryid,"
                    + "billentry.material material,billentry.material.number materialnumber,billentry.materialname materialname,"
                    + "billentry.materialmasterid materialmasterid,billentry.materialmasterid.number materialmasteridnumber,billentry.materialmasterid.name materialmasteridname,"
                    + "billentry.qty qty,billentry.qtyunit2nd qtyunit2nd,billentry.baseqty baseqty,"
                    + "billentry.unit unit,billentry.unit.number unitnumber,billentry.unit.name unitname,"
                    + "billentry.unit2nd unit2nd,billentry.unit2nd.number unit2ndnumber,billentry.unit2nd.name unit2ndname,"
                    + "billentry.baseunit baseunit,billentry.baseunit.number baseunitnumber,billentry.baseunit.name baseunitname,"
                    + "billentry.price price,billentry.priceandtax priceandtax,billentry.taxrate taxrate,"
                    + "billentry.amount amount,billentry.taxamount taxamount,billentry.amountandtax amountandtax,"
                    + "billentry.warehouse warehouse,billentry.warehouse.number warehousenumber,billentry.warehouse.name warehousename,"
                    + "billentry.location location,billentry.location.number locationnumber,billentry.location.name locationname,"
                    + "billentry.ownertype ownertype,"
                    + "billentry.owner owner,billentry.owner.number ownernumber,billentry.owner.name ownername,"
                    + "billentry.invstatus invstatus,billentry.invstatus.number invstatusnumber,billentry.invstatus.name invstatusname,"
                    + "billentry.invtype invtype,billentry.invtype.number invtypenumber,billentry.invtype.name invtypename,"
                    + "billentry.profitcenter profitcenter,billentry.profitcenter.name profitcentername,"
                    + "billentry.cprofitcenter cprofitcenter,billentry.cprofitcenter.name cprofitcentername,"
                    + "billentry.ecostcenter ecostcenter,billentry.ecostcenter.name ecostcentername,"
                    + "billentry.project project,billentry.project.name projectname,"
                    + "billentry.wbs wbs,billentry.wbs.name wbsname,"
                    + "billentry.tracknumber tracknumber,billentry.tracknumber.name tracknumbername,"
                    + "billentry.keepertype keepertype,"
                    + "billentry.keeper keeper,billentry.keeper.number keepernumber,billentry.keeper.name keepername,"
                    + "billentry.entryreqorg entryreqorg,billentry.entryreqorg.number entryreqorgnumber,billentry.entryreqorg.name entryreqorgname,"
                    + "billentry.entrysettleorg entrysettleorg,billentry.entrysettleorg.number entrysettleorgnumber,billentry.entrysettleorg.name entrysettleorgname,"
                    + "billentry.ispresent ispresent,"
                    + "billentry.linetype linetype,billentry.linetype.number linetypenumber,billentry.linetype.name linetypename,"
                    + "billentry.requiretype requiretype,billentry.requiretype.number requiretypenumber,billentry.requiretype.name requiretypename,"
                    + "billentry.configuredcode configuredcode,billentry.configuredcode.number configuredcodenumber,billentry.configuredcode.name configuredcodename,"
                    + "billentry.unverifybaseqty unverifybaseqty,billentry.producedate producedate,billentry.expirydate expirydate,billentry.lotnumber lotnumber,billentry.auxpty auxpty"
            ;

    // ==================== API 接口 ====================

    @Deprecated
    @ApiPostMapping(value = "queryPurInbillListOperatorGroup", desc = "分页查询采购入库单列表-数据按库存组权限隔离")
    public CustomApiResult<Map<String, Object>> queryPurInbillListOperatorGroup(
            @ApiParam(value = "查询条件", required = true) PurInbillQueryParam param,
            @ApiParam(value = "页码，从1开始", required = true) Integer pageNo,
            @ApiParam(value = "每页条数，默认20") Integer pageSize) {
        //重定向至V2方法
        return queryPurInbillListOperatorGroupV2(param, pageNo, pageSize);
    }

    /**
     * 分页查询采购入库单列表-数据按库存组权限隔离
     */
    @ApiPostMapping(value = "queryPurInbillListOperatorGroupV2", desc = "分页查询采购入库单列表-数据按库存组权限隔离")
    public CustomApiResult<Map<String, Object>> queryPurInbillListOperatorGroupV2(
            @ApiParam(value = "查询条件", required = true) PurInbillQueryParam param,
            @ApiParam(value = "页码，从1开始", required = true) Integer pageNo,
            @ApiParam(value = "每页条数，默认20") Integer pageSize) {
        // The current user is passed to the operator-group share filter; nothing else in this path
        // reads it.
        Long userId = UserServiceHelper.getCurrentUserId();
        // Only the org from the request narrows the permission filter; a null param is tolerated
        // here and replaced with an empty one later in doQuery.
        Long orgId = (param != null) ? param.getOrg() : null;
        // 1. 构建权限过滤条件
        QFilter baseFilter = buildShareFilter(orgId, userId);
        // 2. 执行通用查询逻辑
        return doQuery(param, pageNo, pageSize, baseFilter);
    }

    /**
     * Same paging and condition handling as the V2 endpoint, but with no operator-group
     * restriction.
     */
    @ApiPostMapping(value = "queryPurInbillList", desc = "分页查询采购入库单列表")
    public CustomApiResult<Map<String, Object>> queryPurInbillList(
            @ApiParam(value = "查询条件", required = true) PurInbillQueryParam param,
            @ApiParam(value = "页码，从1开始", required = true) Integer pageNo,
            @ApiParam(value = "每页条数，默认20") Integer pageSize) {
        // 基础过滤条件 无权限过滤
        QFilter baseFilter = new QFilter("id", ">=", 0L);
        // The id >= 0 base gives doQuery a non-null filter to call and() on, so the condition
        // chaining needs no null check.
        return doQuery(param, pageNo, pageSize, baseFilter);
    }

    /**
     * 分页查入库单列表
     * 主单条件 直接组装QFilter
     * 分录条件 用 billentry.xxx 前缀，单独查询满足条件的主单ID
     * billno 模糊查询
     */
    private CustomApiResult<Map<String, Object>> doQuery(PurInbillQueryParam param, Integer pageNo, Integer pageSize, QFilter baseFilter) {
        // Exceptions from parameter conversion, the ORM count or the queries are caught below and
        // returned as a SYSTEM_ERROR result, so the endpoint never throws to its caller.
        try {
            // 入参校验
            if (pageNo == null || pageNo < 1) {
                // pageNo is required and checked before anything else; a missing, zero or negative
                // value fails at once, whereas a missing pageSize is defaulted instead.
                return CustomApiResult.fail("PARAM_ERROR",
                        ResManager.loadKDString("页码参数不合法，pageNo 必须大于等于1。", "PurInbillListQueryController_0", "scmc-im-webapi", new Object[0]));
            }
            // A null body is treated as having no conditions, so every bill passing the base
            // filter is returned page by page.
            if (param == null) {
                param = new PurInbillQueryParam();
            }
            // Example: a pageSize of 0, a negative one or null becomes 20; no upper bound is
            // applied, so a large pageSize fetches that many headers in one page.
            if (pageSize == null || pageSize < 1) {
                pageSize = 20;
            }

            // 将 POJO 参数转为 Map，统一用通用机制解析
            Map<String, Object> queryParams = param.toQueryMap();

            // 过滤条件
            QFilter allFilter = baseFilter;
            // Stays null while no billentry key carries a value; null means no entry constraint,
            // while an empty set means the entry conditions matched nothing.
            Set<Long> entryFilteredIds = null; // 有billentry条件时收集的备选主单ID

            // One formatter per call, used both to parse incoming date conditions and to format
            // output dates, so both sides use year-month-day with no time part.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // The outcome does not depend on iteration order, because main filters are ANDed
                // and entry id sets are intersected.
                for (Map.Entry<String, Object> queryParam : queryParams.entrySet()) {
                    String key = queryParam.getKey();
                    Object value = queryParam.getValue();
                    if (value == null) {
                        continue;
                    }

                    // Strips any _gte/_lte suffix and marks entry, range and like mode; field
                    // names are not checked against the entity here and go straight into QFilter
                    // property names.
                    ResolvedField resolved = resolveField(key);
                    if (resolved == null) {
                        continue;
                    }

                    // Entry conditions only narrow which bills are returned, through their ids;
                    // they never remove entries from a returned bill, which still lists all of its
                    // entry rows.
                    if (resolved.isEntryMode) {
                        // billentry字段：单独查分录，收集符合条件的主单ID
                        Set<Long> ids = queryEntryFilteredIds(resolved, value, sdf);
                        // Each billentry condition is matched on its own and the id sets are
                        // intersected. Example: billentry.material matching bills {10,11} and
                        // billentry.qty_gte matching {11,12} leaves only bill 11, even if the
                        // material and the qty match on different entries of that bill.
                        entryFilteredIds = (entryFilteredIds == null) ? ids : intersect(entryFilteredIds, ids);
                    } else {
                        // 主表字段：直接构建QFilter
                        QFilter filter = buildMainFilter(resolved, value, sdf);
                        if (filter != null) {
                            allFilter = allFilter.and(filter);
                        }
                    }
                }

                // 分录过滤：追加ID约束（有billentry条件且结果为空时直接返回空）
                if (entryFilteredIds != null) {
                    // An empty set ends the request with total 0 before the count and both
                    // queries; this also happens when an entry value could not be converted,
                    // because queryEntryFilteredIds then returns an empty set.
                    if (entryFilteredIds.isEmpty()) {
                        return buildEmptyResult(pageNo, pageSize);
                    }
                    // The in filter carries the whole intersected set, so its size equals the
                    // number of distinct bills that met every entry condition.
                    allFilter = allFilter.and(new QFilter("id", "in", entryFilteredIds));
                }

                // 查总数
                int total = ORM.create().count(this.getClass().getName(), ENTITY_ID, "id", new QFilter[]{allFilter},
                        WithDistinctable.get());

                List<Map<String, Object>> dataList = new ArrayList<>();
                // Cast to long before multiplying so a large pageNo times pageSize cannot overflow
                // int. Example: pageNo 3 and pageSize 20 give pageStart 40.
                long pageStart = (long) (pageNo - 1) * pageSize;
                // A page past the end still reports the real total with an empty data list.
                // Example: with total 55 and pageSize 20, pageNo 3 has pageStart 40 and fetches
                // top = min(60, 55) = 55 rows; pageNo 4 has pageStart 60, which is not below 55,
                // so both queries are skipped.
                if (total > 0 && pageStart < total) {
                    // 取前 pageNo*pageSize 条（不超过总数），再在内存中截取当前页
                    int top = (int) Math.min((long) pageNo * pageSize, total);
                    // Ordering by id keeps page boundaries stable between calls; top caps the
                    // fetch at the end of the requested page, and the rows of earlier pages are
                    // dropped in memory below.
                    List<DynamicObject> rows = QueryServiceHelper.query(
                            ENTITY_ID,
                            SELECT_FIELDS,
                            new QFilter[]{allFilter},
                            "id",
                            top
                    );

                    // 从截取结果中按 pageNo/pageSize 取当前页
                    List<DynamicObject> pageRows = new ArrayList<>();
                    // Filled alongside pageRows so the entry query covers exactly the bills on
                    // this page.
                    Set<Long> pageIds = new HashSet<>();
                    if (rows != null) {
                        // pageStart fits in int here because the branch only runs when it is below
                        // total, which is an int.
                        int startIdx = (int) pageStart;
                        // Bounded by rows.size() rather than by total, so if fewer rows come back
                        // than the count reported, the loop stops early, and when startIdx is not
                        // below endIdx it adds nothing. Example: pageStart 40, pageSize 20 and 55
                        // rows give indexes 40 to 54.
                        int endIdx = (int) Math.min(pageStart + pageSize, rows.size());
                        for (int i = startIdx; i < endIdx; i++) {
                            DynamicObject obj = rows.get(i);
                            pageRows.add(obj);
                            pageIds.add(obj.getLong("id"));
                        }
                    }

                    // 再按 pageIds 查询分录
                    Map<Long, List<Map<String, Object>>> entryMap = new HashMap<>(16);
                    // Skipped when the page is empty, so no in filter with an empty value set is
                    // issued.
                    if (!pageIds.isEmpty()) {
                        QFilter entryFilter = new QFilter("id", "in", pageIds);
                        // No top or order is given, so every entry of the page's bills is read;
                        // each result row is one entry and carries its bill's id under the key id.
                        List<DynamicObject> entryRows = QueryServiceHelper.query(ENTITY_ID, ENTRY_FIELDS,
                                new QFilter[]{entryFilter});

                        if (entryRows != null) {
                            for (DynamicObject e : entryRows) {
                                long mainId = e.getLong("id");
                                // Groups entry maps under their bill id, keeping the order in
                                // which the query returned them.
                                entryMap.computeIfAbsent(mainId, k -> new ArrayList<>()).add(buildEntryRow(e, sdf));
                            }
                        }
                    }

                    // 组装当前页数据
                    for (DynamicObject obj : pageRows) {
                        long billId = obj.getLong("id");
                        Map<String, Object> row = buildRow(obj, sdf);
                        // A bill without entry rows gets an empty list rather than a missing key,
                        // so every header map has a billentry value.
                        row.put("billentry", entryMap.getOrDefault(billId, Collections.emptyList()));
                        dataList.add(row);
                    }
                }

                // Uses the same four keys as buildEmptyResult, so callers see one shape whether or
                // not anything matched.
                Map<String, Object> result = new HashMap<>(8);
                result.put("total", total);
                result.put("pageNo", pageNo);
                result.put("pageSize", pageSize);
                result.put("data", dataList);
                return CustomApiResult.success(result);

        } catch (Exception e) {
            // The stack trace goes only to the log; the caller receives a generic localized
            // message.
            logger.error("queryPurInbillList exception", e);
            return CustomApiResult.fail("SYSTEM_ERROR",
                    ResManager.loadKDString("系统异常，请联系管理员。",
                    "PurInbillListQueryController_1", "scmc-im-webapi", new Object[0]));
        }
    }

    // ==================== 内部辅助类 ====================

    /** 解析后的字段信息 */
    static class ResolvedField {
        /**
         * Holds the key with any range suffix removed, and it is used verbatim as the QFilter
         * property name.
         */
        final String fieldKey;    // "material" 或 "billentry.material"
        final boolean isGte;
        final boolean isLte;
        /**
         * Derived in the constructor; at most one of isGte and isLte can be set, because a key can
         * end with only one of the two suffixes.
         */
        final boolean isRange;   // _gte 或 _lte
        final boolean isEntryMode; // 是否来自分录
        final boolean isLike;     // billno 模糊查询

        ResolvedField(String fieldKey, boolean isEntryMode, boolean isGte, boolean isLte, boolean isLike) {
            this.fieldKey = fieldKey;
            this.isGte = isGte;
            this.isLte = isLte;
            this.isRange = isGte || isLte;
            this.isEntryMode = isEntryMode;
            this.isLike = isLike;
        }
    }

    /**
     * 解析字段名，返回标准化的 ResolvedField
     */
    private ResolvedField resolveField(String key) {
        // The suffix checks are case-sensitive, so a key such as biztime_GTE is kept whole and
        // treated as an equality condition on that name.
        boolean isGte = key.endsWith(SUFFIX_GTE);
        boolean isLte = key.endsWith(SUFFIX_LTE);
        String baseKey = key;

        if (isGte) {
            baseKey = key.substring(0, key.length() - SUFFIX_GTE.length());
        } else if (isLte) {
            baseKey = key.substring(0, key.length() - SUFFIX_LTE.length());
        }

        // The prefix is tested after the suffix is removed and is kept in fieldKey, because the
        // entry query filters on that dotted path.
        boolean isEntry = baseKey.startsWith("billentry.");
        // Only a main field named exactly billno gets like matching; entry keys begin with
        // billentry., so entry conditions are always equality or range, and billno_gte stays a
        // range because buildMainFilter checks isRange first.
        boolean isLike = "billno".equals(baseKey); // 模糊查询字段，可按需扩展

        // Example: billentry.qty_gte resolves to fieldKey billentry.qty in entry mode with isGte,
        // while biztime_lte resolves to biztime in main mode with isLte.
        return new ResolvedField(baseKey, isEntry, isGte, isLte, isLike);
    }

    /**
     * 构建主表字段的 QFilter
     */
    private QFilter buildMainFilter(ResolvedField resolved, Object value, SimpleDateFormat sdf) {
        // Range takes precedence over like. Every null return from this method makes doQuery drop
        // the condition, so an unconvertible main-table value widens the result instead of
        // emptying it.
        if (resolved.isRange) {
            // 范围查询：_gte / _lte
            if (isDateField(resolved.fieldKey)) {
                Date date = toDate(value, sdf);
                // _gte maps to >= and _lte to <=, so both bounds are inclusive.
                return date != null ? new QFilter(resolved.fieldKey, resolved.isGte ? ">=" : "<=", date) : null;
            } else {
                BigDecimal numVal = toBigDecimal(value);
                return numVal != null ? new QFilter(resolved.fieldKey, resolved.isGte ? ">=" : "<=", numVal) : null;
            }
        }

        // 模糊查询：billno
        if (resolved.isLike) {
            // The value is trimmed before wrapping, so " 001 " becomes %001% and matches any bill
            // number containing 001; a blank value yields no filter.
            String strVal = toStr(value);
            return (strVal != null && !strVal.isEmpty())
                    ? new QFilter(resolved.fieldKey, "like", "%" + strVal + "%") : null;
        }

        // 等值查询
        Object eqVal = toEqValue(value);
        // Example: "A01" filters fieldKey = "A01", the string "7" stays the string "7", the number
        // 7 becomes 7L, and true stays a Boolean.
        return eqVal != null ? new QFilter(resolved.fieldKey, "=", eqVal) : null;
    }

    /**
     * 查询分录满足条件的主单ID集合
     */
    private Set<Long> queryEntryFilteredIds(ResolvedField resolved, Object value, SimpleDateFormat sdf) {
        // Built like buildMainFilter but without a like branch, and an unconvertible value returns
        // an empty set instead of skipping, which makes doQuery return no rows.
        QFilter entryFilter;
        if (resolved.isRange) {
            if (isDateField(resolved.fieldKey)) {
                Date date = toDate(value, sdf);
                // An unparseable date therefore empties the whole result, unlike a main-table
                // date, which is ignored.
                if (date == null) {
                    return Collections.emptySet();
                }
                entryFilter = new QFilter(resolved.fieldKey, resolved.isGte ? ">=" : "<=", date);
            } else {
                BigDecimal numVal = toBigDecimal(value);
                if (numVal == null) {
                    return Collections.emptySet();
                }
                entryFilter = new QFilter(resolved.fieldKey, resolved.isGte ? ">=" : "<=", numVal);
            }
        } else {
            Object eqVal = toEqValue(value);
            if (eqVal == null) {
                return Collections.emptySet();
            }
            entryFilter = new QFilter(resolved.fieldKey, "=", eqVal);
        }

        // Only id is selected; with a condition on an entry path, one bill can appear once per
        // matching entry.
        List<DynamicObject> rows = QueryServiceHelper.query(ENTITY_ID, "id", new QFilter[]{entryFilter});
        if (rows == null || rows.isEmpty()) {
            return Collections.emptySet();
        }
        // Collecting into a set removes those repeated bill ids.
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 构建库存组权限过滤条件
     */
    private QFilter buildShareFilter(Long orgId, Long userId) {
        // A null org is passed on as a null list, not an empty one.
        List<Long> orgIdList = (orgId != null) ? Collections.singletonList(orgId) : null;
        // The literal arguments are passed to the helper unchanged; the last two name the header
        // fields that hold the operator group and the operator.
        QFilter shareFilter = OperatorGroupFilterHelper.getQFilterForShare(
                "=9Q86DR2P+Q",
                ENTITY_ID,                            // im_purinbill
                "foperatorgroupisolate",
                OperatorGrpTypeEnum.INVENTORYGRP.getValue(),
                "05",
                userId,
                orgIdList,
                "operatorgroup",                      // 主表库存组字段
                "operator"                           // 主表操作员字段
        );
        // When the helper returns no filter, the id >= 0 filter is used, so doQuery always
        // receives a filter it can call and() on.
        return (shareFilter != null) ? shareFilter : new QFilter("id", ">=", 0L);
    }

    /**
     * 求两个 Set 的交集
     */
    private Set<Long> intersect(Set<Long> a, Set<Long> b) {
        // Copying a before retainAll leaves both inputs untouched and also works when a is the
        // immutable empty set from queryEntryFilteredIds.
        Set<Long> result = new HashSet<>(a);
        result.retainAll(b);
        return result;
    }

    /**
     * 判断字段是否为日期字段
     * 字段名包含 "date" 或 "time" 视为日期字段
     */
    private boolean isDateField(String fieldKey) {
        // Substring test on the whole key, so biztime and billentry.producedate are dates while
        // billentry.qty is numeric; any other name that merely contains these letters is also
        // treated as a date.
        return fieldKey.contains("date") || fieldKey.contains("time");
    }

    /**
     * 将 Object 统一转为等值比较值（Boolean/String/Long）
     */
    private Object toEqValue(Object value) {
        // Booleans pass through unchanged, so checkbox fields compare against true or false.
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof String) {
            return toStr(value); // 文本字段用 String
        }
        // Numbers reach toLong and are truncated, so 3.9 becomes 3; other types such as Date give
        // null, which drops a main condition or empties an entry condition's result.
        return toLong(value);
    }

    /**
     * Accepts Long, any other Number through longValue, and plain integer strings; anything else
     * or a failed parse gives null.
     */
    private Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private String toStr(Object value) {
        // Trimming makes equality and like conditions ignore whitespace around the input.
        return value == null ? null : value.toString().trim();
    }

    /**
     * Date objects pass through; strings are parsed with the shared formatter, and any parse
     * failure becomes null instead of an exception.
     */
    private Date toDate(Object value, SimpleDateFormat sdf) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof String) {
            try {
                // DateFormat.parse(String) reads from the start of the string and needs no
                // full-string match, so a leading year-month-day part is enough to succeed.
                return sdf.parse((String) value);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null date stays null in the output map.
     */
    private String formatDate(Date date, SimpleDateFormat sdf) {
        return date == null ? null : sdf.format(date);
    }

    /**
     * 将 Object 转为 BigDecimal，用于数量/金额等数值范围比较
     */
    private BigDecimal toBigDecimal(Object value) {
        // An existing BigDecimal is returned as is; strings go through the BigDecimal constructor,
        // so "12.50" keeps its scale of two.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            // Other Numbers pass through double, so an Integer 5 becomes 5.0.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof String) {
            try {
                return new BigDecimal((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reports total 0 with the caller's pageNo and the already defaulted pageSize, matching the
     * shape of the normal success result.
     */
    private CustomApiResult<Map<String, Object>> buildEmptyResult(Integer pageNo, Integer pageSize) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("total", 0);
        result.put("pageNo", pageNo);
        result.put("pageSize", pageSize);
        result.put("data", Collections.emptyList());
        return CustomApiResult.success(result);
    }

    /**
     * 构建主单行 Map（按 SELECT_FIELDS 字段名取值）
     */
    private Map<String, Object> buildRow(DynamicObject obj, SimpleDateFormat sdf) {
        Map<String, Object> row = new HashMap<>(64);
        // Ids and reference ids are emitted as decimal strings, not as numbers.
        row.put("id", String.valueOf(obj.getLong("id")));
        row.put("billno", obj.getString("billno"));
        row.put("billstatus", obj.getString("billstatus"));
        // Formatted as year-month-day, so any time part of biztime does not appear in the output.
        row.put("biztime", formatDate(obj.getDate("biztime"), sdf));
        row.put("bookdate", formatDate(obj.getDate("bookdate"), sdf));
        row.put("exratedate", formatDate(obj.getDate("exratedate"), sdf));
        row.put("isvirtualbill", obj.getBoolean("isvirtualbill"));
        row.put("ischargeoffed", obj.getBoolean("ischargeoffed"));
        row.put("ischargeoff", obj.getBoolean("ischargeoff"));
        row.put("isinitbill", obj.getBoolean("isinitbill"));
        row.put("hasapbusbill", obj.getBoolean("hasapbusbill"));
        row.put("supplytrans", obj.getBoolean("supplytrans"));
        row.put("istax", obj.getBoolean("istax"));
        row.put("exchangerate", obj.getBigDecimal("exchangerate"));
        row.put("paymode", obj.getString("paymode"));
        row.put("quotation", obj.getString("quotation"));
        // Dotted source names become underscore keys, so org.number is returned as org_number.
        row.put("org", String.valueOf(obj.getLong("org")));
        row.put("org_number", obj.getString("org.number"));
        row.put("org_name", obj.getString("org.name"));
        row.put("bizorg", String.valueOf(obj.getLong("bizorg")));
        row.put("bizorg_number", obj.getString("bizorg.number"));
        row.put("bizorg_name", obj.getString("bizorg.name"));
        row.put("bizdept", String.valueOf(obj.getLong("bizdept")));
        row.put("bizdept_number", obj.getString("bizdept.number"));
        row.put("bizdept_name", obj.getString("bizdept.name"));
        row.put("dept", String.valueOf(obj.getLong("dept")));
        row.put("dept_number", obj.getString("dept.number"));
        row.put("dept_name", obj.getString("dept.name"));
        row.put("supplier", String.valueOf(obj.getLong("supplier")));
        row.put("supplier_number", obj.getString("supplier.number"));
        row.put("supplier_name", obj.getString("supplier.name"));
        row.put("operatorgroup", String.valueOf(obj.getLong("operatorgroup")));
        row.put("operatorgroup_number", obj.getString("operatorgroup.number"));
        row.put("operatorgroup_name", obj.getString("operatorgroup.name"));
        row.put("operator", String.valueOf(obj.getLong("operator")));
        row.put("operator_operatornumber", obj.getString("operator.operatornumber"));
        row.put("operator_operatorname", obj.getString("operator.operatorname"));
        row.put("bizoperatorgroup", String.valueOf(obj.getLong("bizoperatorgroup")));
        row.put("bizoperatorgroup_number", obj.getString("bizoperatorgroup.number"));
        row.put("bizoperatorgroup_name", obj.getString("bizoperatorgroup.name"));
        row.put("bizoperator", String.valueOf(obj.getLong("bizoperator")));
        row.put("bizoperator_operatornumber", obj.getString("bizoperator.operatornumber"));
        row.put("bizoperator_operatorname", obj.getString("bizoperator.operatorname"));
        row.put("biztype", String.valueOf(obj.getLong("biztype")));
        row.put("biztype_number", obj.getString("biztype.number"));
        row.put("biztype_name", obj.getString("biztype.name"));
        row.put("billtype", String.valueOf(obj.getLong("billtype")));
        row.put("billtype_name", obj.getString("billtype.name"));
        row.put("invscheme", String.valueOf(obj.getLong("invscheme")));
        row.put("invscheme_number", obj.getString("invscheme.number"));
        row.put("invscheme_name", obj.getString("invscheme.name"));
        row.put("settlecurrency", String.valueOf(obj.getLong("settlecurrency")));
        row.put("settlecurrency_number", obj.getString("settlecurrency.number"));
        row.put("settlecurrency_name", obj.getString("settlecurrency.name"));
        return row;
    }

    /**
     * 构建分录行 Map
     */
    private Map<String, Object> buildEntryRow(DynamicObject e, SimpleDateFormat sdf) {
        Map<String, Object> entry = new HashMap<>(64);
        // Entry values are read through the aliases given in ENTRY_FIELDS, such as entryid and
        // materialnumber, and output keys add an underscore, so materialnumber is returned as
        // material_number.
        entry.put("entryid", String.valueOf(e.getLong("entryid")));
        entry.put("material", String.valueOf(e.getLong("material")));
        entry.put("material_number", e.getString("materialnumber"));
        entry.put("material_name", e.getString("materialname"));
        entry.put("materialmasterid", String.valueOf(e.getLong("materialmasterid")));
        entry.put("materialmasterid_number", e.getString("materialmasteridnumber"));
        entry.put("materialmasterid_name", e.getString("materialmasteridname"));
        entry.put("qty", e.getBigDecimal("qty"));
        entry.put("qtyunit2nd", e.getBigDecimal("qtyunit2nd"));
        entry.put("baseqty", e.getBigDecimal("baseqty"));
        entry.put("unit", String.valueOf(e.getLong("unit")));
        entry.put("unit_number", e.getString("unitnumber"));
        entry.put("unit_name", e.getString("unitname"));
        entry.put("unit2nd", String.valueOf(e.getLong("unit2nd")));
        entry.put("unit2nd_number", e.getString("unit2ndnumber"));
        entry.put("unit2nd_name", e.getString("unit2ndname"));
        entry.put("baseunit", String.valueOf(e.getLong("baseunit")));
        entry.put("baseunit_number", e.getString("baseunitnumber"));
        entry.put("baseunit_name", e.getString("baseunitname"));
        entry.put("price", e.getBigDecimal("price"));
        entry.put("priceandtax", e.getBigDecimal("priceandtax"));
        entry.put("taxrate", e.getBigDecimal("taxrate"));
        entry.put("amount", e.getBigDecimal("amount"));
        entry.put("taxamount", e.getBigDecimal("taxamount"));
        entry.put("amountandtax", e.getBigDecimal("amountandtax"));
        entry.put("warehouse", String.valueOf(e.getLong("warehouse")));
        entry.put("warehouse_number", e.getString("warehousenumber"));
        entry.put("warehouse_name", e.getString("warehousename"));
        entry.put("location", String.valueOf(e.getLong("location")));
        entry.put("location_number", e.getString("locationnumber"));
        entry.put("location_name", e.getString("locationname"));
        entry.put("ownertype", e.getString("ownertype"));
        entry.put("owner", String.valueOf(e.getLong("owner")));
        entry.put("owner_number", e.getString("ownernumber"));
        entry.put("owner_name", e.getString("ownername"));
        entry.put("invstatus", String.valueOf(e.getLong("invstatus")));
        entry.put("invstatus_number", e.getString("invstatusnumber"));
        entry.put("invstatus_name", e.getString("invstatusname"));
        entry.put("invtype", String.valueOf(e.getLong("invtype")));
        entry.put("invtype_number", e.getString("invtypenumber"));
        entry.put("invtype_name", e.getString("invtypename"));
        entry.put("profitcenter", String.valueOf(e.getLong("profitcenter")));
        entry.put("profitcenter_name", e.getString("profitcentername"));
        entry.put("cprofitcenter", String.valueOf(e.getLong("cprofitcenter")));
        entry.put("cprofitcenter_name", e.getString("cprofitcentername"));
        entry.put("ecostcenter", String.valueOf(e.getLong("ecostcenter")));
        entry.put("ecostcenter_name", e.getString("ecostcentername"));
        entry.put("project", String.valueOf(e.getLong("project")));
        entry.put("project_name", e.getString("projectname"));
        entry.put("wbs", String.valueOf(e.getLong("wbs")));
        entry.put("wbs_name", e.getString("wbsname"));
        entry.put("tracknumber", String.valueOf(e.getLong("tracknumber")));
        entry.put("tracknumber_name", e.getString("tracknumbername"));
        entry.put("keepertype", e.getString("keepertype"));
        entry.put("keeper", String.valueOf(e.getLong("keeper")));
        entry.put("keeper_number", e.getString("keepernumber"));
        entry.put("keeper_name", e.getString("keepername"));
        entry.put("entryreqorg", String.valueOf(e.getLong("entryreqorg")));
        entry.put("entryreqorg_number", e.getString("entryreqorgnumber"));
        entry.put("entryreqorg_name", e.getString("entryreqorgname"));
        entry.put("entrysettleorg", String.valueOf(e.getLong("entrysettleorg")));
        entry.put("entrysettleorg_number", e.getString("entrysettleorgnumber"));
        entry.put("entrysettleorg_name", e.getString("entrysettleorgname"));
        entry.put("ispresent", e.getBoolean("ispresent"));
        entry.put("linetype", String.valueOf(e.getLong("linetype")));
        entry.put("linetype_number", e.getString("linetypenumber"));
        entry.put("linetype_name", e.getString("linetypename"));
        entry.put("requiretype", String.valueOf(e.getLong("requiretype")));
        entry.put("requiretype_number", e.getString("requiretypenumber"));
        entry.put("requiretype_name", e.getString("requiretypename"));
        entry.put("configuredcode", String.valueOf(e.getLong("configuredcode")));
        entry.put("configuredcode_number", e.getString("configuredcodenumber"));
        entry.put("configuredcode_name", e.getString("configuredcodename"));
        entry.put("unverifybaseqty", e.getBigDecimal("unverifybaseqty"));
        entry.put("lotnumber", e.getString("lotnumber"));
        entry.put("producedate", formatDate(e.getDate("producedate"), sdf));
        entry.put("expirydate", formatDate(e.getDate("expirydate"), sdf));
        long auxptyId = e.getLong("auxpty");
        // Unlike the other reference fields, an auxpty id of 0 is returned as null instead of the
        // string "0".
        entry.put("auxpty", auxptyId == 0 ? null : String.valueOf(auxptyId));
        return entry;
    }
}

/*
 * Checks the purchase inbound bill list endpoints against three stored bills and two operator
 * groups. Results come sorted by id and paged, with ids and references as strings and each bill's
 * entries nested under billentry. Filters combine, and the operator-group variants show only bills
 * whose group contains the current user.
 */
package kd.scmc.im.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.im.webapi.model.PurInbillQueryParam;

class PurInbillListQueryControllerTest {

    private final PurInbillListQueryController controller = new PurInbillListQueryController();

    @BeforeEach
    void load() throws Exception {
        // The bills are stored as 3, 1, 2, so an id-ordered result proves sorting. User 9001 is in
        // group 7 (org 1) and group 8 (org 2); user 9002 is only in group 8.
        MemoryStore.load("""
                {"bd_operatorgroup": [
                  {"id": 7, "operatorgrouptype": "INVENTORYGRP", "org": {"id": 1}, "entryentity": [{"id": 71, "operator": {"id": 9001}}]},
                  {"id": 8, "operatorgrouptype": "INVENTORYGRP", "org": {"id": 2},
                   "entryentity": [{"id": 81, "operator": {"id": 9002}}, {"id": 82, "operator": {"id": 9001}}]}],
                 "im_purinbill": [
                  {"id": 3, "billno": "XX-003", "org": {"id": 2}, "operatorgroup": {"id": 8}, "biztime": "2026-03-15",
                   "billentry": [{"id": 31, "material": {"id": 303}, "qty": 1}]},
                  {"id": 1, "billno": "RK-001", "org": {"id": 1, "number": "BJ"}, "operatorgroup": {"id": 7}, "biztime": "2026-01-05",
                   "billentry": [{"id": 11, "material": {"id": 301, "number": "M1"}, "qty": 10, "producedate": "2025-12-01"},
                                 {"id": 12, "material": {"id": 302}, "qty": 5}]},
                  {"id": 2, "billno": "RK-002", "org": {"id": 1}, "operatorgroup": {"id": 8}, "biztime": "2026-02-10",
                   "billentry": [{"id": 21, "material": {"id": 301}, "qty": 50}]}]}
                """);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(CustomApiResult<Map<String, Object>> result) {
        return (List<Map<String, Object>>) result.getData().get("data");
    }

    private static List<String> billnos(CustomApiResult<Map<String, Object>> result) {
        return rows(result).stream().map(row -> (String) row.get("billno")).collect(Collectors.toList());
    }

    /**
     * Page 1 with a null page size, which the controller turns into its default of 20.
     */
    private CustomApiResult<Map<String, Object>> list(PurInbillQueryParam param) {
        return controller.queryPurInbillList(param, 1, null);
    }

    @Test
    void listsBillsWithTheirEntriesPagedById() {
        // With 3 matching bills and pages of 2, page 1 holds the two lowest ids, RK-001 and
        // RK-002, while total still counts all 3.
        CustomApiResult<Map<String, Object>> result = controller.queryPurInbillList(new PurInbillQueryParam(), 1, 2);

        assertEquals(List.of(3, 1, 2), List.of(result.getData().get("total"), result.getData().get("pageNo"),
                result.getData().get("pageSize")));
        assertEquals(List.of("RK-001", "RK-002"), billnos(result));
        Map<String, Object> bill = rows(result).get(0);
        // Ids and references come back as text ("1"), a reference's number under a _number key,
        // and dates as yyyy-MM-dd text.
        assertEquals(List.of("1", "1", "BJ", "2026-01-05"),
                List.of(bill.get("id"), bill.get("org"), bill.get("org_number"), bill.get("biztime")));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> entries = (List<Map<String, Object>>) bill.get("billentry");
        // Entries give their own id as entryid and the material id as text, while qty stays a
        // BigDecimal.
        assertEquals(List.of("11", "301", "M1", new BigDecimal(10), "2025-12-01"), List.of(entries.get(0).get("entryid"),
                entries.get(0).get("material"), entries.get(0).get("material_number"), entries.get(0).get("qty"),
                entries.get(0).get("producedate")));
        assertEquals("12", entries.get(1).get("entryid"));
    }

    @Test
    void headFiltersMatchBillnoInPartAndDateRanges() {
        PurInbillQueryParam param = new PurInbillQueryParam();
        param.setBillno("K-00");
        assertEquals(List.of("RK-001", "RK-002"), billnos(list(param)));

        // Both ends of a range are inclusive: RK-002 is dated exactly on the lower bound, and
        // XX-003 is already excluded by the billno filter.
        param.setBiztimeGte("2026-02-10");
        param.setBiztimeLte("2026-03-31");
        assertEquals(List.of("RK-002"), billnos(list(param)));
    }

    @Test
    void entryFilterReturnsTheWholeBillAndFiltersIntersect() {
        PurInbillQueryParam param = new PurInbillQueryParam();
        param.setMaterial(302L);
        List<Map<String, Object>> rows = rows(list(param));
        assertEquals(List.of("RK-001"), billnos(list(param)));
        // Only entry 12 has material 302, yet the bill comes back with both of its entries.
        assertEquals(2, ((List<?>) rows.get(0).get("billentry")).size());

        param.setMaterial(301L);
        param.setQtyGte(new BigDecimal(20));
        assertEquals(List.of("RK-002"), billnos(list(param)));

        param.setQtyLte(new BigDecimal(30));
        // No match gives a total of 0 and an empty row list, not null.
        assertEquals(0, list(param).getData().get("total"));
        assertEquals(List.of(), rows(list(param)));
    }

    @Test
    void pageTwoHoldsTheRestAndPageSizeDefaultsTo20() {
        // A null parameter object means no filters; page 2 of size 2 holds only the third bill by
        // id.
        assertEquals(List.of("XX-003"), billnos(controller.queryPurInbillList(null, 2, 2)));
        assertEquals(20, controller.queryPurInbillList(null, 1, null).getData().get("pageSize"));
        assertEquals(3, rows(controller.queryPurInbillList(null, 1, null)).size());
    }

    @Test
    void missingOrZeroPageNoIsAParamError() {
        assertEquals("PARAM_ERROR", controller.queryPurInbillList(null, null, 20).getErrorCode());
        assertEquals("PARAM_ERROR", controller.queryPurInbillList(null, 0, 20).getErrorCode());
    }

    @Test
    void usersSeeTheBillsOfTheirOperatorGroups() {
        // The current user comes from UserServiceHelper. User 9001 belongs to both groups and sees
        // all three bills, while 9002 is only in group 8 and sees RK-002 and XX-003. The V2 and
        // plain methods are checked alike.
        UserServiceHelper.setCurrentUserId(9001L);
        assertEquals(List.of("RK-001", "RK-002", "XX-003"), billnos(controller.queryPurInbillListOperatorGroupV2(null, 1, null)));

        UserServiceHelper.setCurrentUserId(9002L);
        assertEquals(List.of("RK-002", "XX-003"), billnos(controller.queryPurInbillListOperatorGroup(null, 1, null)));
    }

    @Test
    void orgNarrowsTheGroupsAndAUserInNoGroupSeesNothing() {
        PurInbillQueryParam param = new PurInbillQueryParam();
        // RK-002 has org 1 as well, yet with org 1 set only RK-001 is returned: org keeps just
        // group 7 of user 9001's groups, and RK-002 belongs to group 8.
        param.setOrg(1L);
        UserServiceHelper.setCurrentUserId(9001L);
        assertEquals(List.of("RK-001"), billnos(controller.queryPurInbillListOperatorGroupV2(param, 1, null)));

        // User 4242 is in no group, so even without filters the total is 0.
        UserServiceHelper.setCurrentUserId(4242L);
        assertEquals(0, controller.queryPurInbillListOperatorGroupV2(null, 1, null).getData().get("total"));
    }
}

/*
 * Checks the inventory scheme API. The list queries must keep only audited, enabled schemes of the
 * given form and biz type. The detail query must split a scheme's entry rows into incoming and
 * outgoing lists and drop rows naming no type or status. Missing or unknown input must give a
 * PARAM_ERROR result.
 */
package kd.scmc.im.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.MemoryStore;
import kd.scmc.im.webapi.model.InvDirectionDetailDTO;
import kd.scmc.im.webapi.model.InvSchemeInfoDTO;
import kd.scmc.im.webapi.model.InvTypeDetailInfoDTO;

class InvSchemeQueryApiServiceTest {

    private final InvSchemeQueryApiService service = new InvSchemeQueryApiService();

    @BeforeEach
    void load() throws Exception {
        // Scheme 1 meets every list condition for im_purinbill and has biz types 120 and 110.
        // Scheme 2 is disabled, scheme 3 belongs to im_saloutbill and scheme 4 has status "A", so
        // each of these three fails exactly one condition.
        MemoryStore.load("""
                {"im_invscheme": [
                  {"id": 1, "number": "S1", "status": "C", "enable": "1", "billform": "im_purinbill", "biztype": [{"id": 120}, {"id": 110}],
                   "invtypeentry": [{"id": 11, "invtype": {"id": 5, "number": "T5"}, "ownertype1": "bos_org", "keepertype1": "bd_supplier",
                                     "invtypeisdefault": true}, {"id": 12}],
                   "invstatusentry": [{"id": 13, "invstatus": {"id": 6}, "invstatusisdefault": true}],
                   "outinvtypeentry": [{"id": 14, "outinvtype": {"id": 7}, "outownertype1": "bd_customer"}],
                   "outinvstatusentry": [{"id": 15}, {"id": 16, "outinvstatus": {"id": 8}, "outinvstatusisdefault": true}]},
                  {"id": 2, "number": "S2", "status": "C", "enable": "0", "billform": "im_purinbill", "biztype": [{"id": 110}]},
                  {"id": 3, "number": "S3", "status": "C", "enable": "1", "billform": "im_saloutbill", "biztype": [{"id": 110}]},
                  {"id": 4, "number": "S4", "status": "A", "enable": "1", "billform": "im_purinbill", "biztype": [{"id": 110}]}]}
                """);
    }

    private static List<Long> ids(CustomApiResult<List<InvSchemeInfoDTO>> result) {
        return result.getData().stream().map(InvSchemeInfoDTO::getId).collect(Collectors.toList());
    }

    @Test
    void listsAuditedEnabledSchemesOfTheFormAndBizType() {
        CustomApiResult<List<InvSchemeInfoDTO>> result = service.queryInvSchemeByEntityAndBizTypeV2("im_purinbill", 110L);

        assertTrue(result.getStatus());
        assertEquals(List.of(1L), ids(result));
        assertEquals("S1", result.getData().get(0).getNumber());
        // The plain method gives the same result, and scheme 1 is found through either of its two
        // biz types, 110 or 120.
        assertEquals(List.of(1L), ids(service.queryInvSchemeByEntityAndBizType("im_purinbill", 120L)));
    }

    @Test
    void noMatchIsSuccessWithAnEmptyList() {
        // An unmatched biz type is still a success, with an empty list rather than null or a
        // failure.
        CustomApiResult<List<InvSchemeInfoDTO>> result = service.queryInvSchemeByEntityAndBizTypeV2("im_purinbill", 999L);

        assertTrue(result.getStatus());
        assertEquals(List.of(), result.getData());
    }

    @Test
    void missingParametersAreParamErrors() {
        // An empty form id counts as missing, like a null biz type. For the detail query, an
        // unknown id such as 999 is a parameter error too, not an empty result.
        assertEquals("PARAM_ERROR", service.queryInvSchemeByEntityAndBizTypeV2("", 110L).getErrorCode());
        assertEquals("PARAM_ERROR", service.queryInvSchemeByEntityAndBizTypeV2("im_purinbill", null).getErrorCode());
        assertEquals("PARAM_ERROR", service.queryInvSchemeDetail(null).getErrorCode());
        assertEquals("PARAM_ERROR", service.queryInvSchemeDetail(999L).getErrorCode());
    }

    @Test
    void detailHasBothDirectionsAndSkipsRowsWithoutTypeOrStatus() {
        // Scheme 1 has two incoming type rows, but entry 12 names no inventory type and is
        // dropped. Likewise, outgoing status entry 15 names no status, so only entry 16 remains.
        // The outgoing type row has no default flag and reads false.
        InvDirectionDetailDTO in = service.queryInvSchemeDetail(1L).getData().getInDetail();
        InvDirectionDetailDTO out = service.queryInvSchemeDetail(1L).getData().getOutDetail();

        InvTypeDetailInfoDTO inType = in.getInvTypeList().get(0);
        assertEquals(1, in.getInvTypeList().size());
        assertEquals(List.of(5L, "T5", "bos_org", "bd_supplier", true),
                List.of(inType.getId(), inType.getNumber(), inType.getOwnerType(), inType.getKeeperType(), inType.getIsDefault()));
        assertEquals(6L, in.getInvStatusList().get(0).getId());
        assertEquals(List.of(7L, "bd_customer", false), List.of(out.getInvTypeList().get(0).getId(),
                out.getInvTypeList().get(0).getOwnerType(), out.getInvTypeList().get(0).getIsDefault()));
        assertEquals(1, out.getInvStatusList().size());
        assertEquals(List.of(8L, true), List.of(out.getInvStatusList().get(0).getId(), out.getInvStatusList().get(0).getIsDefault()));
    }

    @Test
    void detailOfASchemeWithoutEntriesHasEmptyLists() {
        // Scheme 2 is disabled and so absent from the lists, yet its detail is still returned.
        // With no entry collections, every list is empty, not null.
        InvDirectionDetailDTO out = service.queryInvSchemeDetail(2L).getData().getOutDetail();

        assertEquals(List.of(), out.getInvTypeList());
        assertEquals(List.of(), out.getInvStatusList());
    }
}

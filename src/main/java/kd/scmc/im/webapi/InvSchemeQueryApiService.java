/*
 * Exposes POST open-API endpoints that look up inventory transaction schemes. One endpoint pair
 * checks a form identifier and business type ID, asks InvSchemeHelper for the matching schemes and
 * maps each record to an id/number/name DTO; the deprecated endpoint only forwards to the V2 one.
 * The detail endpoint loads one im_invscheme record and fills inbound and outbound views by
 * calling the same two private builders twice, once for each value of a flag that swaps every
 * field key for its "out"-prefixed variant. Calls share no state apart from the static logger.
 */
package kd.scmc.im.webapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.im.business.helper.InvSchemeHelper;
import kd.scmc.im.webapi.model.InvDirectionDetailDTO;
import kd.scmc.im.webapi.model.InvSchemeDetailResultDTO;
import kd.scmc.im.webapi.model.InvSchemeInfoDTO;
import kd.scmc.im.webapi.model.InvTypeDetailInfoDTO;
import kd.scmc.im.webapi.model.InvTypeStatusInfoDTO;

@ApiController(desc = "库存事务查询", value = "scmc")
public class InvSchemeQueryApiService implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Static so that it is not part of the serialized state of this Serializable controller.
     */
    private static final Log logger = LogFactory.getLog(InvSchemeQueryApiService.class);

    @Deprecated
    @ApiPostMapping(value = "queryInvSchemeByEntityAndBizType", desc = "根据单据实体和业务类型查询可用的库存事务列表")
    public CustomApiResult<@ApiResponseBody("库存事务信息列表，包含库存事务ID、编码和名称") List<InvSchemeInfoDTO>> queryInvSchemeByEntityAndBizType(
            @ApiParam(value = "单据实体标识（必填）", required = true) String formId,
            @ApiParam(value = "业务类型ID（必填）", required = true) Long billTypeId) {

        // Forwards unchanged; billTypeId becomes bizTypeId, so both endpoints validate and respond
        // identically.
        return this.queryInvSchemeByEntityAndBizTypeV2(formId,billTypeId);
    }

    @ApiPostMapping(value = "queryInvSchemeByEntityAndBizTypeV2", desc = "根据单据实体和业务类型查询可用的库存事务列表")
    public CustomApiResult<@ApiResponseBody("库存事务信息列表，包含库存事务ID、编码和名称") List<InvSchemeInfoDTO>> queryInvSchemeByEntityAndBizTypeV2(
            @ApiParam(value = "单据实体标识（必填）", required = true) String formId,
            @ApiParam(value = "业务类型ID（必填）", required = true) Long bizTypeId) {

        // Each parameter is checked in turn and the first failure returns PARAM_ERROR with a
        // localized message; nothing is queried until both pass.
        if (StringUtils.isEmpty(formId)) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("参数formId（单据实体标识）不能为空。",
                    "InvSchemeQueryApiService_0", "scmc-im-webapi", new Object[0]));
        }

        if (bizTypeId == null) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("参数bizTypeId（业务类型ID）不能为空。",
                    "InvSchemeQueryApiService_1", "scmc-im-webapi", new Object[0]));
        }

        logger.info("查询库存事务: formId={}, bizTypeId={}", formId, bizTypeId);

        // 调用工具类查询库存事务
        List<DynamicObject> invSchemes = InvSchemeHelper.getInvSchemeListByEntityAndBizType(formId, bizTypeId);

        // A null or empty lookup result is logged as a warning but still returned as success with
        // an empty list, so callers get an empty list rather than an error when nothing matches.
        if (invSchemes == null || invSchemes.isEmpty()) {
            logger.warn("未找到库存事务: formId={}, bizTypeId={}", formId, bizTypeId);
            return CustomApiResult.success(new ArrayList<>());
        }

        // 转换为返回结果
        List<InvSchemeInfoDTO> dtoList = new ArrayList<>(invSchemes.size());
        // Records are mapped in the order the helper returned them, one DTO per record, with no
        // filtering or de-duplication.
        for (DynamicObject invScheme : invSchemes) {
            InvSchemeInfoDTO dto = new InvSchemeInfoDTO();
            dto.setId(invScheme.getLong("id"));
            dto.setNumber(invScheme.getString("number"));
            dto.setName(invScheme.getString("name"));
            dtoList.add(dto);
        }

        logger.info("查询到库存事务数量: {}", dtoList.size());
        return CustomApiResult.success(dtoList);
    }

    @ApiPostMapping(value = "queryInvSchemeDetail", desc = "根据库存事务ID查询库存事务明细（库存类型、库存状态、货主类型、保管者类型）")
    public CustomApiResult<@ApiResponseBody("按入库、出库方向分组的库存事务明细") InvSchemeDetailResultDTO> queryInvSchemeDetail(
            @ApiParam(value = "库存事务ID（必填）", required = true) Long invSchemeId) {

        // A null ID, or one that matches no stored record, is rejected with PARAM_ERROR.
        if (invSchemeId == null) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("参数invSchemeId（库存事务ID）不能为空。",
                    "InvSchemeQueryApiService_2", "scmc-im-webapi", new Object[0]));
        }

        logger.info("查询库存事务明细: invSchemeId={}", invSchemeId);

        // 加载库存事务
        DynamicObject invScheme = BusinessDataServiceHelper.loadSingleFromCache(invSchemeId, "im_invscheme");
        if (invScheme == null) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("参数invSchemeId（库存事务ID）对应的库存事务不存在。",
                    "InvSchemeQueryApiService_3", "scmc-im-webapi", new Object[0]));
        }

        // The result always carries both directions, and a direction whose entries are missing
        // gets empty lists rather than null.
        InvSchemeDetailResultDTO result = new InvSchemeDetailResultDTO();

        // 构建入库方向信息
        InvDirectionDetailDTO inDetail = new InvDirectionDetailDTO();
        // false selects the inbound keys, for example "invtypeentry" and "invtype".
        inDetail.setInvTypeList(buildInvTypeList(invScheme, false));
        inDetail.setInvStatusList(buildInvStatusList(invScheme, false));
        result.setInDetail(inDetail);

        // 构建出库方向信息
        InvDirectionDetailDTO outDetail = new InvDirectionDetailDTO();
        // true selects the outbound keys, for example "outinvtypeentry" and "outinvtype".
        outDetail.setInvTypeList(buildInvTypeList(invScheme, true));
        outDetail.setInvStatusList(buildInvStatusList(invScheme, true));
        result.setOutDetail(outDetail);

        // The null guards default a count to 0, although the builders always return a list.
        logger.info("查询到库存事务明细: inTypeCount={}, inStatusCount={}, outTypeCount={}, outStatusCount={}",
                inDetail.getInvTypeList() == null ? 0 : inDetail.getInvTypeList().size(),
                inDetail.getInvStatusList() == null ? 0 : inDetail.getInvStatusList().size(),
                outDetail.getInvTypeList() == null ? 0 : outDetail.getInvTypeList().size(),
                outDetail.getInvStatusList() == null ? 0 : outDetail.getInvStatusList().size());

        return CustomApiResult.success(result);
    }

    /**
     * 构建库存类型明细列表
     */
    private List<InvTypeDetailInfoDTO> buildInvTypeList(DynamicObject invScheme, boolean isOut) {
        // Every key comes in an inbound/outbound pair; with isOut true this method reads the
        // "outinvtypeentry" rows and, in each, "outinvtype", "outownertype1", "outkeepertype1" and
        // "outinvtypeisdefault".
        String entryKey = isOut ? "outinvtypeentry" : "invtypeentry";
        String invTypeKey = isOut ? "outinvtype" : "invtype";
        String ownerTypeKey = isOut ? "outownertype1" : "ownertype1";
        String keeperTypeKey = isOut ? "outkeepertype1" : "keepertype1";
        String isDefaultKey = isOut ? "outinvtypeisdefault" : "invtypeisdefault";

        DynamicObjectCollection entries = invScheme.getDynamicObjectCollection(entryKey);
        if (entries == null || entries.isEmpty()) {
            // Collections.emptyList() is immutable, so callers must not add to the returned list.
            return Collections.emptyList();
        }

        List<InvTypeDetailInfoDTO> result = new ArrayList<>(entries.size());
        for (DynamicObject entry : entries) {
            DynamicObject invType = entry.getDynamicObject(invTypeKey);
            // Rows with no inventory type are skipped, so the result can be shorter than the entry
            // collection: three rows, one of them empty, yield two DTOs.
            if (invType == null) {
                continue;
            }

            InvTypeDetailInfoDTO dto = new InvTypeDetailInfoDTO();
            dto.setId(invType.getLong("id"));
            dto.setNumber(invType.getString("number"));
            dto.setName(invType.getString("name"));
            // Owner type, keeper type and the default flag come from the entry row itself, not
            // from the referenced inventory type record.
            dto.setOwnerType(entry.getString(ownerTypeKey));
            dto.setKeeperType(entry.getString(keeperTypeKey));
            dto.setIsDefault(entry.getBoolean(isDefaultKey));
            result.add(dto);
        }

        return result;
    }

    /**
     * 构建库存状态明细列表
     */
    private List<InvTypeStatusInfoDTO> buildInvStatusList(DynamicObject invScheme, boolean isOut) {
        // Same pattern as the type list, but status rows carry only the status reference and its
        // default flag, with no owner or keeper fields.
        String entryKey = isOut ? "outinvstatusentry" : "invstatusentry";
        String invStatusKey = isOut ? "outinvstatus" : "invstatus";
        String isDefaultKey = isOut ? "outinvstatusisdefault" : "invstatusisdefault";

        DynamicObjectCollection entries = invScheme.getDynamicObjectCollection(entryKey);
        if (entries == null || entries.isEmpty()) {
            return Collections.emptyList();
        }

        List<InvTypeStatusInfoDTO> result = new ArrayList<>(entries.size());
        for (DynamicObject entry : entries) {
            DynamicObject invStatus = entry.getDynamicObject(invStatusKey);
            // Entries without a status reference are dropped, just as type rows without a type
            // are.
            if (invStatus == null) {
                continue;
            }

            InvTypeStatusInfoDTO dto = new InvTypeStatusInfoDTO();
            dto.setId(invStatus.getLong("id"));
            dto.setNumber(invStatus.getString("number"));
            dto.setName(invStatus.getString("name"));
            // The flag is copied per row as stored; the code does not enforce that exactly one
            // status per direction is marked as default.
            dto.setIsDefault(entry.getBoolean(isDefaultKey));
            result.add(dto);
        }

        return result;
    }
}

/*
 * Queries im_invscheme with four conditions joined by AND and returns flat rows holding only the
 * id, number and name columns.
 */
package kd.scmc.im.business.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 库存事务工具类
 */
public class InvSchemeHelper {

    /**
     * 查询单据实体和业务类型可用的库存事务：已审核、已启用，单据为 formId，业务类型包含 bizTypeId。
     * 返回 id,number,name。
     */
    public static List<DynamicObject> getInvSchemeListByEntityAndBizType(String formId, Long bizTypeId) {
        // In the tests, schemes with status "A" or enable "0" fall outside this filter.
        QFilter filter = new QFilter("status", "=", "C")
                .and(new QFilter("enable", "=", "1"))
                .and(new QFilter("billform", "=", formId))
                .and(new QFilter("biztype", "=", bizTypeId));
        return QueryServiceHelper.query("im_invscheme", "id,number,name", new QFilter[]{filter});
    }
}

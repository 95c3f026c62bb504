/*
 * Stand-in for the master-data app's operator group filter: restricts a bill to the operator groups
 * (bd_operatorgroup records of the in-memory store) that the user is an operator of.
 */
package kd.mpscmm.msbd.business.helper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OperatorGroupFilterHelper {

    /**
     * groupField in the ids of the groups of the given type, of one of the given orgs (any when
     * orgIds is null), that have the user as an operator in one of their entryentity rows.
     */
    public static QFilter getQFilterForShare(String appId, String entityName, String isolateParamKey,
            String operatorGroupType, String bizCode, Long userId, List<Long> orgIds,
            String groupField, String operatorField) {
        QFilter groupFilter = new QFilter("operatorgrouptype", "=", operatorGroupType)
                .and(new QFilter("entryentity.operator", "=", userId));
        if (orgIds != null) {
            groupFilter.and(new QFilter("org", "in", orgIds));
        }
        Set<Long> groupIds = QueryServiceHelper.query("bd_operatorgroup", "id", new QFilter[]{groupFilter})
                .stream().map(group -> group.getLong("id")).collect(Collectors.toSet());
        return new QFilter(groupField, "in", groupIds);
    }
}

/*
 * Groups what one direction of an inventory scheme offers: a list of inventory type rows and a
 * list of inventory status rows, each row carrying its own default flag.
 */
package kd.scmc.im.webapi.model;

import java.util.List;

/**
 * 一个方向（入库或出库）的库存类型和库存状态
 */
public class InvDirectionDetailDTO {

    private List<InvTypeDetailInfoDTO> invTypeList;
    private List<InvTypeStatusInfoDTO> invStatusList;

    public List<InvTypeDetailInfoDTO> getInvTypeList() {
        return invTypeList;
    }

    public void setInvTypeList(List<InvTypeDetailInfoDTO> invTypeList) {
        this.invTypeList = invTypeList;
    }

    public List<InvTypeStatusInfoDTO> getInvStatusList() {
        return invStatusList;
    }

    public void setInvStatusList(List<InvTypeStatusInfoDTO> invStatusList) {
        this.invStatusList = invStatusList;
    }
}

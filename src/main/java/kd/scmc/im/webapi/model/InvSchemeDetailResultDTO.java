/*
 * Pairs the incoming and outgoing InvDirectionDetailDTO of one inventory scheme; the two are
 * separate objects, so each direction has its own type and status lists.
 */
package kd.scmc.im.webapi.model;

/**
 * 库存事务明细，按入库、出库方向分组
 */
public class InvSchemeDetailResultDTO {

    private InvDirectionDetailDTO inDetail;
    private InvDirectionDetailDTO outDetail;

    public InvDirectionDetailDTO getInDetail() {
        return inDetail;
    }

    public void setInDetail(InvDirectionDetailDTO inDetail) {
        this.inDetail = inDetail;
    }

    public InvDirectionDetailDTO getOutDetail() {
        return outDetail;
    }

    public void setOutDetail(InvDirectionDetailDTO outDetail) {
        this.outDetail = outDetail;
    }
}

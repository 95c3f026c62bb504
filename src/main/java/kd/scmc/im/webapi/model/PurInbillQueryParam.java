/*
 * Collects the optional filters of the purchase inbound bill list. The setters fill them, and
 * toQueryMap is the only way most of them are read back, as a map keyed by query name. Only org
 * also has its own getter. In the tests an unset filter has no effect on the result, and filters
 * that are set combine, so a bill must match all of them.
 */
package kd.scmc.im.webapi.model;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 采购入库单列表查询条件
 * <p>
 * 主单字段按字段名过滤，billentry. 前缀为分录字段，_gte/_lte 后缀为范围（日期为 yyyy-MM-dd）。
 */
public class PurInbillQueryParam {

    /**
     * Matched in part, not exactly, in the tests: "K-00" finds both RK-001 and RK-002 but not
     * XX-003.
     */
    private String billno;
    private String billstatus;
    /**
     * The one field with a getter. In the operator-group queries of the tests, a set org also
     * limits which of the user's groups count, so user 9001 with org 1 sees only RK-001.
     */
    private Long org;
    private Long supplier;
    private Long dept;
    private Long biztype;
    private Long billtype;
    private Long invscheme;
    private Long operatorgroup;
    private Long operator;
    private Long settlecurrency;
    private Boolean isvirtualbill;
    /**
     * Dates are kept as text. In the tests both ends are inclusive: together with billno "K-00",
     * the range 2026-02-10 to 2026-03-31 keeps only RK-002, which is dated exactly on the lower
     * bound.
     */
    private String biztimeGte;
    private String biztimeLte;
    private String bookdateGte;
    private String bookdateLte;
    private String exratedateGte;
    private String exratedateLte;
    /**
     * Entry-level filter: in the tests a bill matches when one of its entries does, and the whole
     * bill comes back with all its entries, as material 302 returns RK-001 with both entries.
     */
    private Long material;
    private Long warehouse;
    private String lotnumber;
    /**
     * BigDecimal bounds on entry quantity. With material 301, a lower bound of 20 keeps RK-002
     * (qty 50) and drops RK-001 (qty 10), and adding an upper bound of 30 leaves nothing.
     */
    private BigDecimal qtyGte;
    private BigDecimal qtyLte;
    private BigDecimal amountGte;
    private BigDecimal amountLte;
    private String producedateGte;
    private String producedateLte;
    private String expirydateGte;
    private String expirydateLte;

    public Long getOrg() {
        return org;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public void setSupplier(Long supplier) {
        this.supplier = supplier;
    }

    public void setDept(Long dept) {
        this.dept = dept;
    }

    public void setBiztype(Long biztype) {
        this.biztype = biztype;
    }

    public void setBilltype(Long billtype) {
        this.billtype = billtype;
    }

    public void setInvscheme(Long invscheme) {
        this.invscheme = invscheme;
    }

    public void setOperatorgroup(Long operatorgroup) {
        this.operatorgroup = operatorgroup;
    }

    public void setOperator(Long operator) {
        this.operator = operator;
    }

    public void setSettlecurrency(Long settlecurrency) {
        this.settlecurrency = settlecurrency;
    }

    public void setIsvirtualbill(Boolean isvirtualbill) {
        this.isvirtualbill = isvirtualbill;
    }

    public void setBiztimeGte(String biztimeGte) {
        this.biztimeGte = biztimeGte;
    }

    public void setBiztimeLte(String biztimeLte) {
        this.biztimeLte = biztimeLte;
    }

    public void setBookdateGte(String bookdateGte) {
        this.bookdateGte = bookdateGte;
    }

    public void setBookdateLte(String bookdateLte) {
        this.bookdateLte = bookdateLte;
    }

    public void setExratedateGte(String exratedateGte) {
        this.exratedateGte = exratedateGte;
    }

    public void setExratedateLte(String exratedateLte) {
        this.exratedateLte = exratedateLte;
    }

    public void setMaterial(Long material) {
        this.material = material;
    }

    public void setWarehouse(Long warehouse) {
        this.warehouse = warehouse;
    }

    public void setLotnumber(String lotnumber) {
        this.lotnumber = lotnumber;
    }

    public void setQtyGte(BigDecimal qtyGte) {
        this.qtyGte = qtyGte;
    }

    public void setQtyLte(BigDecimal qtyLte) {
        this.qtyLte = qtyLte;
    }

    public void setAmountGte(BigDecimal amountGte) {
        this.amountGte = amountGte;
    }

    public void setAmountLte(BigDecimal amountLte) {
        this.amountLte = amountLte;
    }

    public void setProducedateGte(String producedateGte) {
        this.producedateGte = producedateGte;
    }

    public void setProducedateLte(String producedateLte) {
        this.producedateLte = producedateLte;
    }

    public void setExpirydateGte(String expirydateGte) {
        this.expirydateGte = expirydateGte;
    }

    public void setExpirydateLte(String expirydateLte) {
        this.expirydateLte = expirydateLte;
    }

    /**
     * 按查询键返回各条件，未填的条件值为 null。
     */
    public Map<String, Object> toQueryMap() {
        // A LinkedHashMap keeps the keys in the order they are put: head conditions first, then
        // the billentry ones.
        Map<String, Object> map = new LinkedHashMap<>();
        // Every key is put even when its value is null, so the map always holds all 29 keys,
        // whatever has been set.
        map.put("billno", billno);
        map.put("billstatus", billstatus);
        map.put("org", org);
        map.put("supplier", supplier);
        map.put("dept", dept);
        map.put("biztype", biztype);
        map.put("billtype", billtype);
        map.put("invscheme", invscheme);
        map.put("operatorgroup", operatorgroup);
        map.put("operator", operator);
        map.put("settlecurrency", settlecurrency);
        map.put("isvirtualbill", isvirtualbill);
        // Camel-case field names become suffixed keys here, so biztimeGte gives biztime_gte.
        map.put("biztime_gte", biztimeGte);
        map.put("biztime_lte", biztimeLte);
        map.put("bookdate_gte", bookdateGte);
        map.put("bookdate_lte", bookdateLte);
        map.put("exratedate_gte", exratedateGte);
        map.put("exratedate_lte", exratedateLte);
        map.put("billentry.material", material);
        map.put("billentry.warehouse", warehouse);
        map.put("billentry.lotnumber", lotnumber);
        map.put("billentry.qty_gte", qtyGte);
        map.put("billentry.qty_lte", qtyLte);
        map.put("billentry.amount_gte", amountGte);
        map.put("billentry.amount_lte", amountLte);
        map.put("billentry.producedate_gte", producedateGte);
        map.put("billentry.producedate_lte", producedateLte);
        map.put("billentry.expirydate_gte", expirydateGte);
        map.put("billentry.expirydate_lte", expirydateLte);
        return map;
    }
}

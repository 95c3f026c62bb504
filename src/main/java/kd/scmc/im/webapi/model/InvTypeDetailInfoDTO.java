/*
 * Describes one inventory type allowed for a scheme direction, with the owner and keeper types
 * that go with it and whether it is the default choice.
 */
package kd.scmc.im.webapi.model;

/**
 * 库存类型明细：库存类型、货主类型、保管者类型、是否默认
 */
public class InvTypeDetailInfoDTO {

    private Long id;
    private String number;
    private String name;
    /**
     * In the tests this holds an entity name such as "bos_org" or "bd_customer", not an id.
     */
    private String ownerType;
    private String keeperType;
    /**
     * In the tests an entry row without a default flag comes back as false, not null.
     */
    private Boolean isDefault;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getKeeperType() {
        return keeperType;
    }

    public void setKeeperType(String keeperType) {
        this.keeperType = keeperType;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}

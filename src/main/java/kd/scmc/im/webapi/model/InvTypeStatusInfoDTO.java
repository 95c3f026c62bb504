/*
 * Describes one inventory status allowed for a scheme direction, by id, number and name, and
 * whether it is the default status.
 */
package kd.scmc.im.webapi.model;

/**
 * 库存状态明细：库存状态、是否默认
 */
public class InvTypeStatusInfoDTO {

    private Long id;
    private String number;
    private String name;
    /**
     * A Boolean object, so it is null until set; the tests read true for a flagged status row.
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

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}

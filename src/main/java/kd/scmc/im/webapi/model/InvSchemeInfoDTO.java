/*
 * Carries one inventory scheme as a list result, holding the same three values, id, number and
 * name, that InvSchemeHelper selects.
 */
package kd.scmc.im.webapi.model;

/**
 * 库存事务信息：ID、编码、名称
 */
public class InvSchemeInfoDTO {

    private Long id;
    private String number;
    private String name;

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
}

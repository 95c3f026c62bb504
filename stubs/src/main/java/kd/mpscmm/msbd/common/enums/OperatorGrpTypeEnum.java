/*
 * Stand-in for the master-data app's operator group types; a bd_operatorgroup record's
 * operatorgrouptype holds the value.
 */
package kd.mpscmm.msbd.common.enums;

public enum OperatorGrpTypeEnum {

    INVENTORYGRP("INVENTORYGRP");

    private final String value;

    OperatorGrpTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

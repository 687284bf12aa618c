// Stand-in for the channel base module's kd.occ.ocbase.common.enums: the enabled state's value.
package kd.occ.ocbase.common.enums;

public enum EnableStatusEnum {
    ENABLE("1");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

// Stand-in for the channel base module's kd.occ.ocbase.common.enums: the enable states of a bill.
package kd.occ.ocbase.common.enums;

public enum Enable {
    ENABLE("1"), DISABLE("0");

    private final String value;

    Enable(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

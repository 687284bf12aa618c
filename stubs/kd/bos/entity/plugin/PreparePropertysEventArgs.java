// Stand-in for the platform's kd.bos.entity.plugin: the fields to load for an operation.
package kd.bos.entity.plugin;

import java.util.List;

public class PreparePropertysEventArgs {
    private final List<String> fieldKeys;

    public PreparePropertysEventArgs(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}

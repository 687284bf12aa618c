// Stand-in for the channel base module's kd.occ.ocbase.common.util.
package kd.occ.ocbase.common.util;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StringUtils {
    public static String join(String separator, Object... parts) {
        return Arrays.stream(parts).map(String::valueOf).collect(Collectors.joining(separator));
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

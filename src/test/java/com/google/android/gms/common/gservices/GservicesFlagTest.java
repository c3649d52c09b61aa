/*
 * Checks that each GservicesFlag factory returns its matching concrete subclass carrying the given
 * key and default value.
 */
package com.google.android.gms.common.gservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GservicesFlagTest {
    @Test
    public void factoriesMakeAFlagOfEachType() {
        check(GservicesFlag.ofFloat("f", 1.5f), FloatFlag.class, "f", 1.5f);
        check(GservicesFlag.ofInteger("i", 2), IntegerFlag.class, "i", 2);
        check(GservicesFlag.ofLong("l", 3L), LongFlag.class, "l", 3L);
        check(GservicesFlag.ofString("s", "v"), StringFlag.class, "s", "v");
        check(GservicesFlag.ofBoolean("b", true), BooleanFlag.class, "b", true);
    }

    private static void check(GservicesFlag<?> flag, Class<?> type, String key, Object defaultValue) {
        // Comparing Class objects with assertSame requires the exact subclass, so a subtype would
        // fail.
        assertSame(type, flag.getClass());
        assertEquals(key, flag.key);
        // Comparison uses equals on boxed values, so 1.5f must come back as a Float and 3L as a
        // Long; a Long 3 would not equal an Integer 3.
        assertEquals(defaultValue, flag.defaultValue);
    }
}

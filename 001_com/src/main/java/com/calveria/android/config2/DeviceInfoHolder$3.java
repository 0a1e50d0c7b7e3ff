/*
 * Holds a lookup table indexed by BaseConfig.Category ordinal, filled once when the class
 * initializes, with an int for each of POST, PUT and GET. Code can then switch on a category
 * through these ints. Slots for any other category stay at 0.
 */
package com.calveria.android.config2;

final class DeviceInfoHolder$3 {
    private static long[] longs = new long[
6];
    static final int[] $SwitchMap$com$shield$android$config2$BaseConfig$Category;

    static {
        longs[0] = 966502167L;
        longs[1] = 943655969L;
        longs[2] = 728970964L;
        longs[3] = 1203825336L;
        longs[4] = 2068791097L;
        longs[5] = 1315196706L;
        // Sized from values() at run time. Each assignment below catches NoSuchFieldError, so a
        // missing constant leaves its slot at 0 instead of failing class initialization.
        $SwitchMap$com$shield$android$config2$BaseConfig$Category = new int[BaseConfig.Category.values().length];
        try {
            $SwitchMap$com$shield$android$config2$BaseConfig$Category[BaseConfig.Category.POST.ordinal()] =
                    (int) longs[0] ^ 0x399ba716;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$shield$android$config2$BaseConfig$Category[BaseConfig.Category.PUT.ordinal()] =
                    (int) longs[1] ^ 0x383f0c23;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$shield$android$config2$BaseConfig$Category[BaseConfig.Category.GET.ordinal()] =
                    (int) longs[2] ^ 0x2b7336d7;
        } catch (NoSuchFieldError e) {
        }
    }
}

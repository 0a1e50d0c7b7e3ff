package com.zalmevio.air.android.utils;

public final class R {
   private R() {}

   public static final class xml {
      public static int backup_rules = 0x7f110000;

      private xml() {}
   }
}

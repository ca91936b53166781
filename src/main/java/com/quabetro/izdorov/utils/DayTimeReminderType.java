/*
 * Lists fixed durations from zero to one hour in five-minute steps. Each pairs an index (num) with
 * the duration in seconds (value): for example, _15 is index 3 and 900 seconds.
 */
package com.quabetro.izdorov.utils;

public enum DayTimeReminderType {

      _0(0, 0), //
      _5(1, 5 * 60), //
      _10(2, 10 * 60), //
      _15(3, 15 * 60), //
      _20(4, 20 * 60), //
      _25(5, 25 * 60), //
      _30(6, 30 * 60), //
      _35(7, 35 * 60), //
      _40(8, 40 * 60), //
      _45(9, 45 * 60), //
      _50(10, 50 * 60), //
      _55(11, 55 * 60), //
      _1h(12, 60 * 60), //
      ;

      private int value;
      private int num;

      private DayTimeReminderType(final int num, final int value) {
            this.value = value;
            this.num = num;
      }

      public int getValue() {
            return value;
      }

      public int getNum() {
            return num;
      }

      /**
       * Scans the constants by index; an unknown index falls back to _0 rather than null.
       */
      public static DayTimeReminderType getDayTimeReminderType(final int num) {
            for (final DayTimeReminderType t : DayTimeReminderType.values()) {
                  if (t.getNum() == num) {
                        return t;
                  }
            }
            return DayTimeReminderType._0;
      }

}

package com.aldatia.niceplayonestorebilling;

public final class R {
    private R() {}

    public static final class layout {
        public static final int activity_main = 0x7f09001c;
        private layout() {}
    }

    public static final class id {
        public static final int data_tv = 0x7f070051;
        public static final int buy_item_bt = 0x7f070035;
        public static final int buy_item_no_consume_bt = 0x7f070036;
        public static final int none = 0x7f07008c;
        public static final int buy_item2_no_consume_bt = 0x7f070034;
        private id() {}
    }

    public static final class color {
        public static final int colorPrimary = 0x7f040031;
        public static final int colorPrimaryDark = 0x7f040032;
        public static final int colorAccent = 0x7f040030;
        private color() {}
    }
}

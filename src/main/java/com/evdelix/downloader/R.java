package com.evdelix.downloader;

public final class R {
    public static final class xml {
        public static final int file_paths = 0x7f040000;
    }


    public static final class style {
        public static final int inputDialog = 0x7f090003;
    }


    public static final class layout {
        public static final int dialog_layout = 0x7f030007;
        public static final int tips_dialog = 0x7f030009;
        public static final int tips_dialog_web = 0x7f03000a;
        public static final int tips_toast = 0x7f03000b;
    }


    public static final class id {
        public static final int button = 0x7f07001f;
        public static final int extra = 0x7f070020;
        public static final int file_name = 0x7f070018;
        public static final int file_url = 0x7f070019;
        public static final int msg = 0x7f07001e;
        public static final int page = 0x7f070021;
        public static final int title = 0x7f07001d;
    }


    public static final class drawable {
        public static final int bg_border_r6 = 0x7f020000;
        public static final int button_blue_r6 = 0x7f020001;
    }

}

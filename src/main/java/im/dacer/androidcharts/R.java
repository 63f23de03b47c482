package im.dacer.androidcharts;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int popup_blue = 2131230886;
        public static final int popup_green = 2131230887;
        public static final int popup_red = 2131230888;
        public static final int popup_white = 2131230889;
    }
}

package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int cardBackgroundColor = 0x7f040057;

        public static final int cardCornerRadius = 0x7f040058;

        public static final int cardElevation = 0x7f040059;

        public static final int cardMaxElevation = 0x7f04005a;

        public static final int cardPreventCornerOverlap = 0x7f04005b;

        public static final int cardUseCompatPadding = 0x7f04005c;

        public static final int cardViewStyle = 0x7f04005d;

        public static final int contentPadding = 0x7f0400a6;

        public static final int contentPaddingBottom = 0x7f0400a7;

        public static final int contentPaddingLeft = 0x7f0400a8;

        public static final int contentPaddingRight = 0x7f0400a9;

        public static final int contentPaddingTop = 0x7f0400aa;

        private attr() {
        }
    }

    public static final class color {

        public static final int cardview_dark_background = 0x7f06002e;

        public static final int cardview_light_background = 0x7f06002f;

        public static final int cardview_shadow_end_color = 0x7f060030;

        public static final int cardview_shadow_start_color = 0x7f060031;

        private color() {
        }
    }

    public static final class dimen {

        public static final int cardview_compat_inset_shadow = 0x7f070050;

        public static final int cardview_default_elevation = 0x7f070051;

        public static final int cardview_default_radius = 0x7f070052;

        private dimen() {
        }
    }

    public static final class style {

        public static final int Base_CardView = 0x7f11000c;

        public static final int CardView = 0x7f1100a6;

        public static final int CardView_Dark = 0x7f1100a7;

        public static final int CardView_Light = 0x7f1100a8;

        private style() {
        }
    }

    public static final class styleable {

        public static final int[] CardView = { android.R.attr.minWidth, android.R.attr.minHeight, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop };

        public static final int CardView_android_minHeight = 1;

        public static final int CardView_android_minWidth = 0;

        public static final int CardView_cardBackgroundColor = 2;

        public static final int CardView_cardCornerRadius = 3;

        public static final int CardView_cardElevation = 4;

        public static final int CardView_cardMaxElevation = 5;

        public static final int CardView_cardPreventCornerOverlap = 6;

        public static final int CardView_cardUseCompatPadding = 7;

        public static final int CardView_contentPadding = 8;

        public static final int CardView_contentPaddingBottom = 9;

        public static final int CardView_contentPaddingLeft = 10;

        public static final int CardView_contentPaddingRight = 11;

        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }
}

package com.lormetra.djsdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int unitySurfaceView = 2131034422;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int game_view_content_description = 2131165185;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131230720;
        public static final int UnityThemeSelector = 2131230722;
        public static final int UnityThemeSelector_Translucent = 2131230723;

        private style() {
        }
    }

    public static final class xml {
        public static final int dj_file_paths = 2131296256;

        private xml() {
        }
    }
}

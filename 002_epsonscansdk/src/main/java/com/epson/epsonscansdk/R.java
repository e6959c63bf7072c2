package com.epson.epsonscansdk;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static int license = 0;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0;
    }
}

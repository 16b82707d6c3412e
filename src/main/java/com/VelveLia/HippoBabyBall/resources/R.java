package com.VelveLia.HippoBabyBall.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2132082689;

        private xml() {
        }
    }

    public static final class drawable {
        public static final int notifybg24388 = 2131231027;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886108;

        private string() {
        }
    }
}

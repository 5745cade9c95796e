package melvoza.shabi.sdk;

public final class R {

    public static final class attr {
    }

    public static final class integer {
        public static int google_play_services_version = 2130837504;
    }
}

// Stand-in for the Batch push SDK (a push service): keeps what it is given and does nothing else.
package com.batch.android;

public final class Batch {
    private static volatile Config config;

    private Batch() {
    }

    public static void setConfig(Config c) {
        config = c;
    }

    public static Config getConfig() {
        return config;
    }

    public static final class Push {
        private static volatile boolean manualDisplay;

        private Push() {
        }

        public static void setManualDisplay(boolean manual) {
            manualDisplay = manual;
        }

        public static boolean isManualDisplay() {
            return manualDisplay;
        }
    }
}

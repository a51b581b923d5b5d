// Stand-in for the Pgyer (蒲公英) in-app feedback SDK. Nothing is shown or sent: the settings of
// the last registered feedback are kept (static) and logged.
package com.pgyersdk.feedback;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class PgyerFeedbackManager {
    private static PgyerFeedbackManager lastRegistered;
    private final boolean shakeInvoke;
    private final boolean barImmersive;
    private final TYPE displayType;
    private final Map<String, String> moreParams;
    private final int shakingThreshold;

    /**
     * Only ACTIVITY_TYPE exists in this stub, while the Pgyer SDK also offers DIALOG_TYPE.
     */
    public enum TYPE {
        ACTIVITY_TYPE
    }

    private PgyerFeedbackManager(PgyerFeedbackBuilder builder) {
        shakeInvoke = builder.shakeInvoke;
        barImmersive = builder.barImmersive;
        displayType = builder.displayType;
        moreParams = new LinkedHashMap<>(builder.moreParams);
        shakingThreshold = builder.shakingThreshold;
    }

    /**
     * This only stores the manager and logs its settings. The Pgyer SDK's register turns on the
     * feedback entry, which a shake of the device opens when shakeInvoke is set.
     */
    public void register() {
        synchronized (PgyerFeedbackManager.class) {
            lastRegistered = this;
        }
        Log.d("PgyerStandIn", "feedback registered: shake " + shakeInvoke + ", threshold " + shakingThreshold
                + ", immersive " + barImmersive + ", type " + displayType + ", params " + moreParams);
    }

    /** Test hook: the last feedback register() ran on (null before). */
    public static synchronized PgyerFeedbackManager getLastRegistered() {
        return lastRegistered;
    }

    /** Test hook: the extra params, in the order they were set. */
    public Map<String, String> getMoreParams() {
        return new LinkedHashMap<>(moreParams);
    }

    /** Test hook. */
    public int getShakingThreshold() {
        return shakingThreshold;
    }

    public static class PgyerFeedbackBuilder {
        private boolean shakeInvoke;
        private boolean barImmersive;
        private TYPE displayType;
        private final Map<String, String> moreParams = new LinkedHashMap<>();
        private int shakingThreshold;

        public PgyerFeedbackBuilder setShakeInvoke(boolean shakeInvoke) {
            this.shakeInvoke = shakeInvoke;
            return this;
        }

        public PgyerFeedbackBuilder setBarImmersive(boolean barImmersive) {
            this.barImmersive = barImmersive;
            return this;
        }

        public PgyerFeedbackBuilder setDisplayType(TYPE displayType) {
            this.displayType = displayType;
            return this;
        }

        public PgyerFeedbackBuilder setMoreParam(String key, String value) {
            moreParams.put(key, value);
            return this;
        }

        public PgyerFeedbackBuilder setShakingThreshold(int threshold) {
            shakingThreshold = threshold;
            return this;
        }

        public PgyerFeedbackManager builder() {
            return new PgyerFeedbackManager(this);
        }
    }
}

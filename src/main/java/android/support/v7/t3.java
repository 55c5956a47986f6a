/*
 * Signal handler whose handle method takes no action on any signal received.
 */
package android.support.v7;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class t3 implements SignalHandler {
    @Override
    public void handle(Signal signal) {
    }
}

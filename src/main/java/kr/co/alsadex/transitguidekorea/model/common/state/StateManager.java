/*
 * reset has an empty body, so calling it has no effect and needs no ordering.
 */
package kr.co.alsadex.transitguidekorea.model.common.state;

/**
 * Per-region state of the subway map screen. SubwayMainActivity resets it on every region
 * change; no other state is kept here, so there is nothing to clear.
 */
public class StateManager {

    public static void reset() {
    }
}

/*
 * Hands out one shared MobControl, created through NmsProvider when getApi is first called and
 * reused on every later call.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;

public final class MobControlProvider {

    private final MobControl api = NmsProvider.createInstance(MobControl.class);

    private static MobControlProvider instance;

    private static MobControlProvider getInstance() {
        if (instance == null) {
            instance = new MobControlProvider();
        }
        return instance;
    }

    public static MobControl getApi() {
        return getInstance().api;
    }

    MobControlProvider() {}
}

/*
 * Pairs each overlay key, used to group overrides, with the base game version that picks the
 * fallback definition and the player head model format.
 */
package dev.lone.itemsadder.resourcepack;

import beer.devs.fastnbt.nms.Version;

public enum OverlayVersion
{
    v_1_21_4_to_5("ia_overlay_1_21_4_to_5", Version.v1_21_4),
    v_1_21_6_plus("ia_overlay_1_21_6_plus", Version.v1_21_6);

    private final String overlayKey;
    final Version baseVersion;

    OverlayVersion(String overlayKey, Version baseVersion)
    {
        this.overlayKey = overlayKey;
        this.baseVersion = baseVersion;
    }

    String getOverlayKey()
    {
        return overlayKey;
    }
}

package itemsadder.block;

import org.bukkit.scheduler.BukkitTask;

/// All fake mining state for one player.
final class PlayerMiningState {

    /// true once the break speed was reset; false after a fake break speed was sent
    public boolean fakeSpeedSent = false;

    /// epoch ms when ARM_SWING was last seen; null = never
    public Long lastArmSwingTime = null;

    /// pending break data
    public Pair2 pendingBreak = null;

    /// break task
    public BukkitTask breakTask = null;

    /// live break session
    /// set while breaking; null when idle
    public BreakSession breakSession = null;
}

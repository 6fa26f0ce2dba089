// Stand-in for MythicMobs (io.lumine.mythic): the base of mechanics.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;

public abstract class SkillMechanic implements ISkillMechanic {
    protected final SkillExecutor manager;
    protected final String line;
    protected final MythicLineConfig config;
    private boolean asyncSafe = true;

    public SkillMechanic(SkillExecutor manager, String line, MythicLineConfig mlc) {
        this.manager = manager;
        this.line = line;
        this.config = mlc;
    }

    public void setAsyncSafe(boolean asyncSafe) {
        this.asyncSafe = asyncSafe;
    }
}

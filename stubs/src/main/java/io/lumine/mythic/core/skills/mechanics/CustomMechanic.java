// Stand-in for MythicMobs (io.lumine.mythic): the holder of a mechanic another plug-in provides.
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;

public class CustomMechanic extends SkillMechanic {
    public CustomMechanic(SkillExecutor manager, String line, MythicLineConfig mlc) {
        super(manager, line, mlc);
    }

    public SkillExecutor getManager() {
        return manager;
    }
}

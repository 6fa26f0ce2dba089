// Stand-in for MythicMobs (io.lumine.mythic): the context a skill runs in.
package io.lumine.mythic.api.skills;

public class SkillMetadata {
    private final SkillCaster caster;

    public SkillMetadata(SkillCaster caster) {
        this.caster = caster;
    }

    public SkillCaster getCaster() {
        return caster;
    }
}

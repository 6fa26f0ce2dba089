// Stand-in for MythicMobs (io.lumine.mythic): the skill manager mechanics are made for.
package io.lumine.mythic.core.skills;

public class SkillExecutor {
}

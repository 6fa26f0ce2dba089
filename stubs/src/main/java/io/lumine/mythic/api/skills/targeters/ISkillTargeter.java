// Stand-in for MythicMobs (io.lumine.mythic): a targeter.
package io.lumine.mythic.api.skills.targeters;

public interface ISkillTargeter {
}

// Stand-in for MythicMobs (io.lumine.mythic): the outcome of a mechanic.
package io.lumine.mythic.api.skills;

public enum SkillResult { SUCCESS, INVALID_TARGET, INVALID_CONFIG, CONDITION_FAILED, ERROR }

// Stand-in for MythicMobs (io.lumine.mythic): a mechanic (its presence tells the plug-in the API is recent).
package io.lumine.mythic.api.skills;

public interface ISkillMechanic {
}

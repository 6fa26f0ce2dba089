// Stand-in for MythicMobs (io.lumine.mythic): a targeter that gives locations.
package io.lumine.mythic.api.skills.targeters;

import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.Collection;

public interface ILocationTargeter extends ISkillTargeter {
    Collection getLocations(SkillMetadata data);
}

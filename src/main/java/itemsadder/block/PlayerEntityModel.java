/*
 * Entity model for player animations. It forces playerMode on and takes its animation path from
 * "/.player_advanced_animations" instead of "/.metadata".
 */
package itemsadder.block;

public class PlayerEntityModel extends EntityModel {

    public PlayerEntityModel(String namespace, String id) {
        super(namespace, id);
        playerMode = true;
    }

    @Override
    public String getAnimationPath(String modelID) {
        return PathUtils.trimPath(PathUtils.substringAfter(PathUtils.normalizePath(modelID), "/.player_advanced_animations"));
    }
}

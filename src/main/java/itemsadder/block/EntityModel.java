/*
 * Builds a rigged entity model from its exported JSON. loadModel reads the hitbox, rotation mode,
 * head limits and bones, reorders the bones, links head aliases and then parses the animations
 * embedded in the same file. The shared, ordered bones map is what animations, particle locators
 * and idle poses all look bones up in by id, so the bones must exist before any animation that
 * names them is parsed. loadEmotes and loadAnimations add more animations later; loadEmotes first
 * adds name-prefixed locator bones so that particle effects can resolve them. In player mode the
 * model also gains six dummy bones, and hand and hat pivots are moved to the front of the map.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.io.FileUtils;
import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

import dev.lone.itemsadder.resourcepack.IdCacheManager;
import dev.lone.itemsadder.utils.json.FastJsonUtils;

public class EntityModel extends NamespacedId {
    /**
     * Animations keyed by each Animation's animationType. getAnimation checks this map first, and
     * removeAnimation keeps it in step with animationsByName.
     */
    LinkedHashMap animationsById = new LinkedHashMap();
    /**
     * Animations keyed by name, in load order. When no animation is named "idle", the first entry
     * here supplies the bone rest poses.
     */
    public LinkedHashMap<String, Animation> animationsByName = new LinkedHashMap<>();
    /**
     * Bones keyed by id, and their insertion order matters. It is rebuilt after sorting, and in
     * player mode it becomes: pivots, then dummies, then the remaining bones.
     */
    public LinkedHashMap bones = new LinkedHashMap();
    public boolean playerMode;
    public boolean staticModel;
    @Nullable public ImmutableVec3F hitboxPos;
    @Nullable public ImmutableVec3F hitboxSize;
    /**
     * Defaults that stay in place when the model has no HEAD bone or when that bone leaves the
     * limits out.
     */
    public float maxHeadRotX = 70f;
    public float maxHeadRotY = 45f;
    public RotationMode rotationMode;
    /**
     * Set by the first HEAD bone read and never cleared. Later HEAD bones, and later loadModel
     * calls on this instance, therefore keep the first limits.
     */
    private boolean headRotLoaded;

    public EntityModel(String namespace, String id) {
        super(namespace, id);
    }

    /**
     * The playerMode argument overwrites the field, so PlayerEntityModel's flag only survives when
     * callers pass it back in, as loadAnimationFile does.
     */
    public void loadModel(String metadataFolderPath, String jsonString, boolean playerMode) {
        this.playerMode = playerMode;
        JSONObject j = JSON.parseObject(jsonString);
        // The hitbox is optional. Without it both vectors stay null and hasHitbox returns false.
        if (j.containsKey("hitbox")) {
            JSONObject hitbox = j.getJSONObject("hitbox");
            hitboxPos = FastJsonUtils.readScaledVector3(hitbox.getJSONArray("pos"));
            hitboxSize = FastJsonUtils.readScaledVector3(hitbox.getJSONArray("size"));
        }

        // A missing or unrecognized "rotationMode" resolves to PRECISE.
        rotationMode = RotationMode.fromValue(FastJsonUtils.getStringOrDefault(j, "rotationMode", RotationMode.PRECISE.toString()));

        JSONArray bonesJSON = j.getJSONArray("bones");
        for (int i = 0; i < bonesJSON.size(); i++) {
            JSONObject boneJSON = bonesJSON.getJSONObject(i);
            String boneName = boneJSON.getString("name");
            boolean isPlayerPart = Bone.isPlayerPartName(boneName);
            // A missing or unknown "boneType" gives NORMAL.
            BoneType boneType = BoneType.fromValue(FastJsonUtils.getStringOrDefault(boneJSON, "boneType", BoneType.NORMAL.toString()));
            String[] parents = FastJsonUtils.toStringArray(boneJSON.getJSONArray("parents"));
            HashMap scales = new HashMap();

            // One model data id is allocated per non-identity scale. For example, scale "0.5-1-1"
            // on bone "arm" uses the key "<namespace>__<id>_arm_scale_0,5-1-1", with dots turned
            // into commas. "1-1-1" gets no entry.
            if (boneJSON.containsKey("scales")) {
                String[] scalesArr = FastJsonUtils.toStringArray(boneJSON.getJSONArray("scales"));
                for (String scaleStr : scalesArr) {
                    if (scaleStr.equals("1-1-1"))
                        continue;
                    scales.put(scaleStr, IdCacheManager.getInstance().allocateCustomModelData(isPlayerPart ? Material.PLAYER_HEAD : Material.POTION, "__manually_handled", this.namespace + "__" + this.id + "_" + boneName + "_scale_" + scaleStr.replace(".", ",")));
                }
            }

            if (!headRotLoaded && boneType == BoneType.HEAD) {
                maxHeadRotX = (float) FastJsonUtils.getDoubleOrDefault(boneJSON, "maxHeadRotX", 70);
                maxHeadRotY = (float) FastJsonUtils.getDoubleOrDefault(boneJSON, "maxHeadRotY", 45);
                headRotLoaded = true;
            }

            // Item-attachable bones draw their id from PLAYER_HEAD when the name is a player part
            // name and from POTION otherwise; all other bones keep -1.
            int itemCustomID = -1;
            if (boneType.isItemAttachable()) {
                itemCustomID = IdCacheManager.getInstance().allocateCustomModelData(isPlayerPart ? Material.PLAYER_HEAD : Material.POTION, "__manually_handled", this.namespace + "__" + this.id + "_" + boneName);
            }

            Bone bone = new Bone(this,
                    boneName,
                    metadataFolderPath,
                    FastJsonUtils.readVector3(boneJSON.getJSONArray("pos")),
                    FastJsonUtils.readVector3(boneJSON.getJSONArray("rot")),
                    itemCustomID,
                    boneType,
                    parents,
                    scales);

            bones.put(bone.getId(), bone);
        }

        // Re-inserts each bone in the order BoneSorter returns. In a LinkedHashMap, removing and
        // re-putting a key moves it to the end, so the map ends up in the sorted order. The key
        // list is copied first because the map changes inside the loop.
        BoneSorter.sort(new ArrayList<>(bones.keySet())).forEach(boneTree -> {
            Bone bone = (Bone) bones.get(boneTree);
            bones.remove(boneTree);
            bones.put(boneTree, bone);
        });

        if (playerMode) {
            // Add dummy_0 to dummy_5
            for (int i = 0; i < 6; i++) {
                String nameDummy = "dummy_" + i;
                Bone dummy = new Bone(
                        this,
                        nameDummy,
                        metadataFolderPath,
                        new ImmutableVec3F(0, 0, 0),
                        new ImmutableVec3F(0, 0, 0),
                        IdCacheManager.getInstance().allocateCustomModelData(Material.PLAYER_HEAD, "__manually_handled", this.namespace + "__" + this.id + "_" + nameDummy),
                        BoneType.NORMAL,
                        new String[0],
                        new HashMap()
                );
                // putFirst prepends, so after the loop the map starts dummy_5, dummy_4 … dummy_0,
                // followed by the sorted bones. Each dummy sits at the origin with no rotation, no
                // parents and no scales.
                bones.putFirst(nameDummy, dummy);
            }

            /*
            Move on top all parent items. Keep order.
             */
            LinkedHashMap itemParents = new LinkedHashMap();
            // Hand and hat pivots are removed through the iterator, which avoids
            // ConcurrentModificationException, and the map is then rebuilt with them first. The
            // result order is pivots, dummies, then the rest, with each group keeping its relative
            // order.
            Iterator iterator = bones.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String boneId = (String) entry.getKey();
                Bone bone = (Bone) entry.getValue();
                if (bone.type.isHandOrHatPivot()) {
                    itemParents.put(boneId, bone);
                    iterator.remove();
                }
            }
            LinkedHashMap newMap = new LinkedHashMap();
            newMap.putAll(itemParents);
            newMap.putAll(bones);
            bones = newMap;
        }

        // Links each bone to the first of its aliases that names a HEAD bone in this model; bones
        // with no such alias stay unlinked. This runs only after every bone has been added, so any
        // alias can resolve.
        bones.forEach((BiConsumer<String, Bone>) (boneName, bone) -> {
            for (String alias : bone.aliases) {
                Bone maybeHead = (Bone) bones.get(alias);
                if (maybeHead != null && maybeHead.type == BoneType.HEAD) {
                    bone.setBaseHeadBone(maybeHead);
                    break;
                }
            }
        });
        // Animations embedded in the model file are parsed without a name prefix.
        parseAnimations(null, j);
    }

    /**
     * Adds only LOCATOR_PIVOT bones from an emote file, each named "<animationName>_<boneName>";
     * for example, locator "hand" in emote "wave" becomes "wave_hand". All other bone types in the
     * file are ignored.
     */
    public void loadLocators(File animationFile, String animationName, String contents) {
        JSONObject j = JSONObject.parseObject(contents);
        JSONArray bonesJSON = j.getJSONArray("bones");
        bonesJSON.forEach((boneObj) -> {
            JSONObject boneJSON = (JSONObject) boneObj;
            String boneName = boneJSON.getString("name");
            String boneNameActual = animationName + "_" + boneName;
            String[] parents = FastJsonUtils.toStringArray(boneJSON.getJSONArray("parents"));
            BoneType boneType = BoneType.fromValue(FastJsonUtils.getStringOrDefault(boneJSON, "boneType", BoneType.NORMAL.toString()));
            if (boneType != BoneType.LOCATOR_PIVOT) return;
            // If the id already exists, the existing bone is kept and the duplicate is only
            // logged, so the first file loaded wins.
            if (!bones.containsKey(boneNameActual)) {
                Bone bone = new Bone(this,
                        boneNameActual,
                        "player",
                        FastJsonUtils.readVector3(boneJSON.getJSONArray("pos")),
                        FastJsonUtils.readVector3(boneJSON.getJSONArray("rot")),
                        IdCacheManager.getInstance().allocateCustomModelData(Material.PLAYER_HEAD, "__manually_handled", this.namespace + "__" + this.id + "_" + boneNameActual),
                        boneType,
                        parents,
                        new HashMap());
                bones.put(bone.getId(), bone);
            } else {
                PluginLogger.warn("Duplicate locator '" + boneName + "' for emotes file: " + PathUtils.displayPath(animationFile));
            }
        });
    }

    /**
     * Locators must be loaded first, because particle keyframes in the same emote look up their
     * locator bones by the prefixed name while the animation is parsed.
     */
    public void loadEmotes(File animationFile, String animationName, String contents) {
        loadLocators(animationFile, animationName, contents);
        loadAnimations(animationName, contents);
    }

    /**
     * When prefixopt is set, it is the prefix added to bone and locator names, matching the naming
     * used by loadLocators.
     */
    public void loadAnimations(@Nullable String prefixopt, String contents) {
        parseAnimations(prefixopt, JSON.parseObject(contents));
    }

    /**
     * For each entry in "animations", builds the Animation, its per-keyframe sound and particle
     * lists and each bone's keyframes, then registers it by name and by type. A later animation
     * with the same name or type replaces the earlier map entry. Dummy padding and idle poses then
     * run over every animation loaded so far, not only the new ones.
     */
    private void parseAnimations(@Nullable String addPrefix, JSONObject j) {
        j.getJSONArray("animations").forEach((aobj) -> {
            JSONObject ajson = (JSONObject) aobj;

            /*
            Load Animation
             */
            String animationName = ajson.getString("name");
            String loopModeStr = ajson.getString("loopMode");
            boolean canPlayerMove = FastJsonUtils.getBooleanOrDefault(ajson, "canPlayerMove", false);
            String animType = FastJsonUtils.getStringOrDefault(ajson, "animType", null);
            double length = ajson.getDouble("length");
            // Loop bounds default to -1 when absent.
            double loopStartTime = FastJsonUtils.getDoubleOrDefault(ajson, "loopStartTime", -1);
            double loopEndTime = FastJsonUtils.getDoubleOrDefault(ajson, "loopEndTime", -1);
            Animation animation = new Animation(animationName, loopModeStr, canPlayerMove, animType, length, loopStartTime, loopEndTime);

            /*
            Load sounds / particles
             */
            LinkedList sounds = new LinkedList();
            LinkedList particles = new LinkedList();
            // In both lists, each outer element is one effect keyframe, and its inner list holds
            // the effects fired at that keyframe.
            if (ajson.containsKey("effects")) {
                JSONObject eff = ajson.getJSONObject("effects");
                if (eff.containsKey("sounds")) {
                    JSONObject eff_sounds = eff.getJSONObject("sounds");
                    if (eff_sounds.containsKey("keyframes")) {
                        Iterator iterator = eff_sounds.getJSONArray("keyframes").iterator();
                        while (iterator.hasNext()) {
                            JSONArray sounds_kfs_array = (JSONArray) iterator.next();
                            List sounds_kf_array = new ArrayList();
                            // The inner list is added before it is filled. A keyframe whose
                            // effects are all dropped therefore still keeps its slot, and later
                            // keyframes keep their index.
                            sounds.add(sounds_kf_array);
                            Iterator iterator2 = sounds_kfs_array.iterator();
                            while (iterator2.hasNext()) {
                                JSONObject skf = (JSONObject) iterator2.next();
                                sounds_kf_array.add(new SoundEffect(skf.getString("name"), skf.getFloat("volume"), skf.getFloat("pitch")));
                            }
                        }
                    }
                }
                if (eff.containsKey("particles")) {
                    JSONObject eff_particles = eff.getJSONObject("particles");
                    if (eff_particles.containsKey("keyframes")) {
                        Iterator iterator = eff_particles.getJSONArray("keyframes").iterator();
                        while (iterator.hasNext()) {
                            JSONArray particles_kfs_array = (JSONArray) iterator.next();
                            List particles_kf_array = new ArrayList();
                            particles.add(particles_kf_array);
                            Iterator iterator2 = particles_kfs_array.iterator();
                            while (iterator2.hasNext()) {
                                JSONObject pkf = (JSONObject) iterator2.next();
                                String locatorRawName = pkf.getString("locator");
                                // With a prefix, particle locators are looked up only under the
                                // prefixed name.
                                String locatorName = addPrefix == null ? locatorRawName : addPrefix + "_" + locatorRawName;
                                Bone locator = (Bone) bones.get(locatorName);
                                // A missing locator drops only this particle. The error log names
                                // the prefix when one is given, and the model id otherwise.
                                if (locator == null) {
                                    String locatorErrMsg = "Can't find 'locator' '" + locatorRawName + "' for particle effect. Animation: '" + animation.name + "'.";
                                    if (addPrefix != null)
                                        PluginLogger.error("[Entities] '" + addPrefix + "'. " + locatorErrMsg);
                                    else
                                        PluginLogger.error("[Entities] '" + this.getNamespacedID() + "'. " + locatorErrMsg);
                                    continue;
                                }
                                // Particle names are lowercased before ParticleEffect resolves
                                // them.
                                particles_kf_array.add(new ParticleEffect(
                                        locator,
                                        pkf.getString("name").toLowerCase(),
                                        pkf.getFloat("speed"),
                                        pkf.getInteger("count"),
                                        pkf.getFloat("x_delta"),
                                        pkf.getFloat("y_delta"),
                                        pkf.getFloat("z_delta")
                                ));
                            }
                        }
                    }
                }
            }

            /*
            Load bone keyframes, then apply bones, sounds and particles to animation
             */
            ArrayList animationBones = new ArrayList();
            ajson.getJSONObject("bones").entrySet().forEach(bobj -> {
                String boneName = bobj.getKey();
                // The raw name is tried first and the prefixed name second, so one emote can drive
                // both model bones and its own prefixed locators.
                Bone bone = (Bone) bones.get(boneName);
                if (bone == null && addPrefix != null) {
                    boneName = addPrefix + "_" + boneName;
                    bone = (Bone) bones.get(boneName);
                }
                if (bone == null) {
                    /*
                    Bone not part of this model: skip it.
                     */
                    return;
                }

                JSONObject bjson = (JSONObject) bobj.getValue();
                List keyframes = new ArrayList();
                final Bone finalBone = bone;
                bjson.getJSONArray("keyframes").forEach(kobj -> {
                    JSONObject kjson = (JSONObject) kobj;
                    // Get scale string from "scale_str" or fall back to 1-1-1
                    String scaleStr;
                    // For example, scale_str "-2-2-2" becomes "2-2-2" and splits to {2,2,2}, while
                    // "1.5-1" has only two parts and is replaced by 1-1-1 with an error. The
                    // stored scale string is the one after stripping.
                    if (kjson.containsKey("scale_str")) {
                        scaleStr = kjson.getString("scale_str");
                        if (scaleStr.startsWith("-")) // strip leading '-' before splitting
                            scaleStr = scaleStr.substring(1);
                    } else
                        scaleStr = "1-1-1";
                    // Creates a String[] using the scale string
                    String[] sstr = scaleStr.split("-");
                    // Fall back to 1-1-1 on invalid scale strings
                    if (sstr.length != 3) {
                        PluginLogger.error("Invalid scale_str '" + scaleStr + "' for bone '" + finalBone.getNamespacedID() + "' animation '" + animation.name + "' of model '" + this.getNamespacedID() + "'. Using 1-1-1.");
                        sstr = new String[]{"1", "1", "1"};
                        scaleStr = "1-1-1";
                    }
                    // Load "keyframes" for the bone
                    keyframes.add(new Keyframe(
                            animation,
                            FastJsonUtils.readVector3(kjson.getJSONArray("pos")),
                            FastJsonUtils.readVector3(kjson.getJSONArray("rot")),
                            new ImmutableVec3F(Float.parseFloat(sstr[0]), Float.parseFloat(sstr[1]), Float.parseFloat(sstr[2])),
                            scaleStr
                    ));
                });
                // Each matched bone gets one BoneKeyframes, in the key order of the JSON "bones"
                // object. Bones that match nothing add no entry.
                animationBones.add(new BoneKeyframes(animation, bone, keyframes));
            });
            animation.setBones(animationBones);
            animation.setEvents(sounds, particles);

            // Registering under both the name and the animationType lets getAnimation find the
            // animation either way.
            animationsByName.put(animation.name, animation);
            animationsById.put(animation.animationType, animation);
        });

        // In player mode, each dummy bone missing from an animation gets two identity keyframes
        // (origin, no rotation, scale 1), so every animation covers all six dummies. The findBone
        // check stops them being added twice when parsing runs again.
        if (playerMode) {
            animationsByName.forEach((BiConsumer<String, Animation>) (name, animation) -> {
                bones.forEach((BiConsumer<String, Bone>) (boneId, bone) -> {
                    if (bone.getId().startsWith("dummy_") && animation.findBone(bone.getId()) == null) {
                        List kfs = new ArrayList();
                        for (int i = 0; i < 2; i++)
                            kfs.add(new Keyframe(animation, new ImmutableVec3F(0, 0, 0), new ImmutableVec3F(0, 0, 0), new ImmutableVec3F(1, 1, 1), "1-1-1"));
                        animation.getBones().add(new BoneKeyframes(animation, bone, kfs));
                    }
                });
            });
        }

        // Set bone poses
        MutableValue idleAnimation = MutableValue.of(animationsByName.get("idle"));
        // Rest poses come from "idle", or else from the first animation by insertion order. With
        // no animations at all, poses are left unchanged. A holder object is used because the
        // lambda assigns to it.
        if (!idleAnimation.isPresent())
            animationsByName.entrySet()
                    .stream()
                    .findFirst()
                    .ifPresent(stringAnimationEntry ->
                            idleAnimation.setValue(((Animation) ((Map.Entry) stringAnimationEntry).getValue()))
                    );
        if (idleAnimation.value != null) {
            bones.forEach((BiConsumer<String, Bone>) (boneId, bone) -> {
                BoneKeyframes bones_in_idleAnimation_keyframe = ((Animation) idleAnimation.value).findBone(boneId);
                // The second keyframe (index 1) supplies the pose, so bones with fewer than two
                // keyframes in that animation are skipped.
                if (bones_in_idleAnimation_keyframe != null && bones_in_idleAnimation_keyframe.getKeyframeCount() >= 2) {
                    Keyframe idle_keyframe_bone = bones_in_idleAnimation_keyframe.getKeyframe(1);
                    bone.setPose(idle_keyframe_bone.position, idle_keyframe_bone.rotation, idle_keyframe_bone.rotationMatrix);
                }
            });
        }
    }

    /**
     * Removes by name. The by-type entry is removed only if it still maps to this same Animation,
     * so another animation registered under that type stays in place.
     */
    public void removeAnimation(String animationName) {
        Animation animation = animationsByName.remove(animationName);
        if (animation != null) {
            animationsById.remove(animation.animationType, animation);
        }
    }

    /**
     * Absolute path of the file last given to loadAnimationFile. It is null until then, which
     * makes isInSameFolder return false.
     */
    private String filePath;

    /**
     * Resolves the model's output file, records its path, then reloads the whole model from it
     * with the current playerMode. A missing file or a read error is logged and returns false.
     */
    public boolean loadAnimationFile(String modelID) {
        File file = ItemRegistry.getOutputFile(modelID);
        if (file == null || !file.exists()) {
            PluginLogger.error("Custom entity model doesn't exists! namespace: " + this.namespace + " | id: " + this.id + " | File: " + modelID);
            return false;
        }
        try {
            this.filePath = file.getAbsolutePath();
            this.loadModel(getAnimationPath(modelID), FileUtils.readFileToString(file, StandardCharsets.UTF_8.toString()), playerMode);
            return true;
        } catch (IOException e) {
            PluginLogger.error("Error loading model animation for model: " + modelID);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the metadata folder path handed to each Bone from the model id, keyed on the
     * "/.metadata" segment. PlayerEntityModel overrides this for its own folder.
     */
    public String getAnimationPath(String modelID) {
        return PathUtils.trimPath(PathUtils.substringBeforeLast(PathUtils.substringAfter(PathUtils.normalizePath(modelID), "/.metadata"), "/"));
    }

    public boolean hasHitbox() {
        return hitboxSize != null && hitboxPos != null;
    }

    /**
     * Returns a new list, so changes made by the caller do not reach the name map.
     */
    public List getAnimationsNames() {
        return new ArrayList(animationsByName.keySet());
    }

    /**
     * Compares parent directories, so any file next to the loaded model matches, the model file
     * itself included.
     */
    public boolean isInSameFolder(File file) {
        if (this.filePath == null) return false;
        return file.getParentFile().equals((new File(this.filePath)).getParentFile());
    }

    @Nullable
    public Animation getAnimation(AnimationType animationType) {
        // If no animation is registered under the type, falls back to a case-insensitive match of
        // animation names against the type's string form, taking the first match in load order.
        // Returns null when neither lookup matches.
        Animation animation = (Animation) animationsById.get(animationType);
        if (animation == null) {
            Iterator iterator = animationsByName.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((Animation) entry.getValue()).name.equalsIgnoreCase(animationType.toString())) {
                    return (Animation) entry.getValue();
                }
            }
        }
        return animation;
    }
}

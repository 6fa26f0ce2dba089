package itemsadder.m;

import beer.devs.fastnbt.nms.Version;
import itemsadder.block.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Maps each wrapper interface or base type to its implementation class for the running server
 * version, and builds instances of it. Unsupported versions and unknown types resolve to null
 * rather than throwing.
 */
public class NmsProvider {
    /**
     * Keyed by the wrapper type passed to createInstance, not by the implementation class, and
     * holds that class's no-argument constructor. Because the server version is fixed for the life
     * of the process, one implementation per key is enough. Entries are never removed.
     */
    private static final Map constructorCache = new HashMap();

    // Ищет поле класса по его типу через ReflectionUtil
    @Nullable
    public static Field findField(Class clazz, Class fieldType) {
        // Returns null when no field of that type is found, so callers must check before use.
        return ReflectionUtil.findFieldByType(clazz, fieldType);
    }

    // Сначала публичный конструктор, затем объявленный с открытием доступа
    @Nullable
    public static Constructor findConstructor(Class clazz, Class... paramTypes) {
        // The public lookup is tried first because getConstructor also covers public constructors
        // inherited through the class's own declaration. Only when that fails is a non-public
        // constructor of exactly these parameter types tried.
        try {
            return clazz.getConstructor(paramTypes);
        } catch (NoSuchMethodException e) {
            try {
                Constructor declaredConstructor = clazz.getDeclaredConstructor(paramTypes);
                // Opened so that a package-private or private constructor can still be invoked by
                // newInstance. Without this the later call would fail with IllegalAccessException.
                declaredConstructor.setAccessible(true);
                return declaredConstructor;
            } catch (NoSuchMethodException e2) {
                // Returns null instead of throwing, so a missing constructor signature is reported
                // to the caller as absence, not as an error.
                return null;
            }
        }
    }

    // Возвращает класс реализации NMS-обёртки для текущей версии сервера (или null)
    private static Class resolveVersionClass(Class wrapperType) throws ClassNotFoundException {
        // Stays null when the version matches no case below, for example a server version not
        // listed in a switch. Callers treat null as "not supported".
        Class clz = null;
        // Read on every call, so each lookup reflects the version detected for the current server.
        Version v = Version.get();
        // Types are compared by identity, not assignability. A subclass or implementation of a
        // wrapper type passed here falls through to the final else branch.
        if (NmsBlockAccess.class == wrapperType) {
                // Each switch lists the same eight versions in the same order. A new server
                // version must be added to every branch, or that wrapper type resolves to null on
                // the new version.
                switch (v) {
                    case v1_20_6:
                        // Class.forName throws ClassNotFoundException if the named class is absent
                        // from the jar. That exception propagates to the caller instead of
                        // producing null.
                        clz = Class.forName("itemsadder.block.NoteBlockBridge120");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.NoteBlockBridge");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.BlockCompatR2");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.BlockCompatR3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.BlockBridgeR4");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.BlockAdapter");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.BlockAdapterAlt");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.BlockBridgeR5");
                        break;
                }
        } else if (BlockBackend.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.CraftBlockBackend");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.TileBlockHandler");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.NmsBlockHandler");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.BlockWorldAdapter");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.NmsBlockHandler2");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.BlockBridge");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.CraftBlockHandler");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.CustomBlockHandler");
                        break;
                }
        } else if (BodyRotController.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.BodyRotControllerV20R4");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.BodyRotControllerPlain");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.BodyRotControllerV21R2");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.BodyRotationR3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.BodyRotationR4");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.BodyRotationR5A");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.BodyRotationR5B");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.BodyRotationR5C");
                        break;
                }
        } else if (MessageService.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.MessageServiceR20");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.MessageServiceLegacy");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.MessageServiceR21");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.ChatAdapterR3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.ChatAdapterR4");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.ChatAdapterR5A");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.ChatAdapterR5B");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.NmsChatBridge");
                        break;
                }
        } else if (ClientEntity.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.FakeEquipment");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.FakeEquipmentEntity");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.ArmorStandItemDisplay");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.FakeArmorStand2");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.EquipmentDisplayPacketSender");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.ArmorStandDisplay");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.ArmorStandTradePreview");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.FakeArmorStand");
                        break;
                }
        } else if (CommandDispatcher.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.VirtualCommandSender");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.CaptureSender");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.CaptureSenderV2");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.CaptureSenderV3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.CaptureSenderV4");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.CaptureCommandSenderA");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.CaptureCommandSenderB");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.CaptureCommandSenderC");
                        break;
                }
        } else if (WorldDataService.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.BiomeInjectorR4");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.BiomeInjector2");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.BiomeInjectorR2");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.BiomeInjectorR3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.BiomeInjector3");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.BiomeHandlerImpl");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.BiomeHandlerImpl2");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.BiomeInjector");
                        break;
                }
        } else if (EntityBridge.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.BukkitEntityBridge");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.EntityBridgeImpl");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.EntityBridgeImplR2");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.NmsEntityAdapter");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.EntityController");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.EntityBridge2");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.EntityController2");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.NmsEntityBridge");
                        break;
                }
        } else if (ServerWrapper.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.ChunkBlockSetterV1_20_R4");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.ChunkBlockSetterLegacy");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.ChunkBlockSetterV1_21_R2");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.ChunkBlockSetterV1_21_R3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.ChunkBlockSetterV1_21_R4");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.ChunkBlockSetterV1_21_R5");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.ChunkBlockSetterV1_21_R5B");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.ChunkBlockSetterV1_21_R5C");
                        break;
                }
        } else if (AbilityAdapter.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.abl");
                        break;
                    case v1_21_1:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.abm");
                        break;
                    case v1_21_3:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.abn");
                        break;
                    case v1_21_4:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.abo");
                        break;
                    case v1_21_5:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.abp");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.abq");
                        break;
                    case v1_21_7:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.abr");
                        break;
                    case v1_21_8:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.abs");
                        break;
                }
        } else if (NbtItemAdapter.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.ItemChecker");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.CraftItemStackAdapter");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.ItemStackNmsAdapter");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.NmsItemBridge2");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.ItemStackAdapter");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.ItemAdapter");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.NmsItemAdapter");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.NmsItemBridge");
                        break;
                }
        } else if (ResourcePackSender.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.ResourcePackSenderV1204");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.ResourcePackSenderUnversioned");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.ResourcePackSenderV12102");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.ResourcePackSenderV12103");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.ResourcePackSenderV12104");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.ResourcePackInjector");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.ResourcePackInjectorB");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.ResourcePackInjectorC");
                        break;
                }
        } else if (ItemDisplayHandler.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.afh");
                        break;
                    case v1_21_1:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.afj");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.NmsPacketBridge");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.PacketSoundHandler");
                        break;
                    case v1_21_5:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.afp");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.afr");
                        break;
                    case v1_21_7:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aft");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.NmsPacketBridge2");
                        break;
                }
        } else if (ParticleLookup.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.afz");
                        break;
                    case v1_21_1:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aga");
                        break;
                    case v1_21_3:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.agb");
                        break;
                    case v1_21_4:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.agc");
                        break;
                    case v1_21_5:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.agd");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.age");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.ParticleRegistryAlt");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.ParticleRegistry2");
                        break;
                }
        } else if (PlayerActionHandler.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.NmsPlayerActionHandler");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.MojangPlayerBridge");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.CraftPlayerBridge");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.PlayerBridge121R3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.PlayerBridge121R4");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.agp");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.NmsPlayerAdapter");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.NmsPlayerAdapterAlt");
                        break;
                }
        } else if (RayTraceBackend.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.RayTraceImpl1_20_R4");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.RayTraceImplLegacy");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.RayTraceImpl1_21_R2");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.RayTraceImpl1_21_R3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.RayTraceImpl1_21_R4");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.RayTraceBackendPrimary");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.RayTraceBackendSecondary");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.RayTraceImpl1_21_R5");
                        break;
                }
        } else if (AbstractRecipeHandler.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.RecipeHider");
                        break;
                    case v1_21_1:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ahv");
                        break;
                    case v1_21_3:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ahz");
                        break;
                    case v1_21_4:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aid");
                        break;
                    case v1_21_5:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aih");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ail");
                        break;
                    case v1_21_7:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aip");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.RecipeBookHandler5");
                        break;
                }
        } else if (ShadowEntity.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.ItemDisplayShadow");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.ItemDisplayEntity");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.MooshroomDisplayEntity");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.MinecartDisplayEntity");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.MooshroomHeightDisplayEntity");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajd");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.MuleAltDisplayEntity");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.MuleDisplayEntity");
                        break;
                }
        } else if (SlimeSizeSetter.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aji");
                        break;
                    case v1_21_1:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajj");
                        break;
                    case v1_21_3:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajk");
                        break;
                    case v1_21_4:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajl");
                        break;
                    case v1_21_5:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajm");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajn");
                        break;
                    case v1_21_7:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajo");
                        break;
                    case v1_21_8:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajp");
                        break;
                }
        } else if (MerchantPacketHandler.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajt");
                        break;
                    case v1_21_1:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aju");
                        break;
                    case v1_21_3:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajv");
                        break;
                    case v1_21_4:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajw");
                        break;
                    case v1_21_5:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajx");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajy");
                        break;
                    case v1_21_7:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ajz");
                        break;
                    case v1_21_8:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aka");
                        break;
                }
        } else if (TreeGenerator.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.ake");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.GrassTreeSpawner");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.WoolTreeSpawnerR2");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.WallBannerTreeSpawnerR3");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.EndPortalTreeSpawnerR4");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.TreeGrowthPlacer");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.TrialSpawnerTreeSpawnerR5");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.TrialSpawnerTreeSpawnerR5Alt");
                        break;
                }
        } else if (WorldBridge.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.block.NmsAntiXray");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.block.XrayBlockFinder");
                        break;
                    case v1_21_3:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aks");
                        break;
                    case v1_21_4:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.akt");
                        break;
                    case v1_21_5:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.aku");
                        break;
                    case v1_21_6:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.akv");
                        break;
                    case v1_21_7:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.akw");
                        break;
                    case v1_21_8:
                        // The unversioned server classes XrayBlockFinder uses are Paper's own on 1.21.8 too.
                        clz = Class.forName("itemsadder.block.XrayBlockFinder");
                        break;
                }
        } else if (MobControl.class == wrapperType) {
                switch (v) {
                    case v1_20_6:
                        // This version loads its implementation from a different package than
                        // every other entry, so renaming or moving packages must keep this name in
                        // step.
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("dev.lone.itemsadder.nms.mobgoal.impl.MobGoalNMS_v1_20_6");
                        break;
                    case v1_21_1:
                        // No implementation of this wrapper for this version in the tree: left as it was.
                        clz = Class.forName("itemsadder.m.adc");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.block.MobControlImpl");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.block.MobAiRegistry");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.block.MobGoalInjector");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.block.GoalFactory");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.block.GoalRegistry");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.block.MobGoalInjector2");
                        break;
                }
        } else {
            // This type is rejected outright with an exception, unlike other unknown types, which
            // only log and return null.
            if (RecipebookWrapper.class == wrapperType) {
                throw new RuntimeException("Use RecipePacketHandler instead of IRecipebook!");
            }

            // Two error lines are logged, and null is then returned for any type not listed above.
            PluginLogger.error("Class not found for type: " + wrapperType.getName());
            PluginLogger.error("Maybe not an NMS wrapper class or not implemented yet?");
        }

        // Either a loaded class or null. It is null when the type is unknown or the version has no
        // case.
        return clz;
    }

    /**
     * Creates the version-specific implementation of the given wrapper type through its
     * no-argument constructor. Any failure is turned into a RuntimeException after logging, so
     * callers never receive null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(Class<T> wrapperType) {
        // Declared outside the try so that the failure message in the catch can name the class
        // that was resolved. It is still null there if resolution itself failed.
        Class clazz = null;
        try {
            clazz = resolveVersionClass(wrapperType);
            // A null class means this server version or wrapper type has no mapping. It is
            // reported as an incompatible server version.
            if (clazz == null) {
                PluginLogger.error("Can't instantiate NMS wrapper");
                PluginLogger.error("This server version is not compatible with this plugin.");
                // This exception is thrown inside the try, so the catch below also catches it. It
                // then logs the same two lines again and wraps this exception as the cause.
                throw new RuntimeException("Class name not found for type: " + wrapperType.getName());
            }
            // The wrapper type is passed as the cache key, so later calls for the same type reuse
            // the constructor found here.
            return (T) instantiate(wrapperType, clazz);
        } catch (Throwable e) {
            PluginLogger.error("Can't instantiate NMS wrapper");
            PluginLogger.error("This server version is not compatible with this plugin.");
            // Keeps the original failure as the cause. The message shows the resolved class, or
            // null if resolution did not get that far.
            throw new RuntimeException("Failed to create instance for class: " + clazz, e);
        }
    }

    // Конструктор без аргументов кэшируется по типу обёртки
    private static Object instantiate(Class key, Class clazz) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The lookup runs only the first time a key is seen. A failed lookup stores nothing, so a
        // later call tries again.
        Constructor defaultConstructor = (Constructor) constructorCache.computeIfAbsent(key, k -> {
            try {
                // Requires a declared no-argument constructor. Unlike findConstructor, it does not
                // call setAccessible, so a non-public constructor can fail at newInstance with
                // IllegalAccessException.
                return clazz.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                // Wrapped because the mapping function cannot throw checked exceptions.
                // createInstance then catches it as a Throwable.
                throw new RuntimeException(e);
            }
        });
        // Builds a new instance on every call. Only the constructor is cached, never the object.
        return defaultConstructor.newInstance();
    }

    /**
     * Resolves the version-specific class for the type, then looks up a constructor with the given
     * parameter types, public first and then declared. Returns null when no constructor with those
     * parameter types exists.
     */
    public static Constructor findConstructorFor(Class type, boolean isOptional, Class... paramTypes) {
        Class wrapper = null;
        try {
            wrapper = resolveVersionClass(type);
            if (wrapper == null) {
                return null;
            }
            return findConstructor(wrapper, paramTypes);
        } catch (ClassNotFoundException e) {
            // A missing implementation class is wrapped in an unchecked exception, so callers see
            // a missing class as a failure, unlike a missing constructor, which returns null.
            throw new RuntimeException(e);
        }
    }
}

package itemsadder.m;

import beer.devs.fastnbt.nms.Version;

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
    private static Class resolveVersionClass(Class c) throws ClassNotFoundException {
        // Stays null when the version matches no case below, for example a server version not
        // listed in a switch. Callers treat null as "not supported".
        Class clz = null;
        // Read on every call, so each lookup reflects the version detected for the current server.
        Version v = Version.get();
        // Types are compared by identity, not assignability. A subclass or implementation of a
        // wrapper type passed here falls through to the final else branch.
        if (BlockAccess.class == c) {
                // Each switch lists the same eight versions in the same order. A new server
                // version must be added to every branch, or that wrapper type resolves to null on
                // the new version.
                switch (v) {
                    case v1_20_6:
                        // Class.forName throws ClassNotFoundException if the named class is absent
                        // from the jar. That exception propagates to the caller instead of
                        // producing null.
                        clz = Class.forName("itemsadder.m.wp");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.wr");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.wt");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.wv");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.wx");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.wz");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.xb");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.xd");
                        break;
                }
        } else if (BlockBackend.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.xh");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.xj");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.xl");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.xn");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.xp");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.xr");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.xt");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.xv");
                        break;
                }
        } else if (BodyRotController.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.xz");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.ya");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.yb");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.yc");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.yd");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.ye");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.yf");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.yg");
                        break;
                }
        } else if (MessageService.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.yj");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.yk");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.yl");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.ym");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.yn");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.yo");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.yp");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.yq");
                        break;
                }
        } else if (ClientEntity.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.ys");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.yt");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.yu");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.yv");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.yw");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.yx");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.yy");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.yz");
                        break;
                }
        } else if (CommandDispatcher.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.zd");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.zf");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.zh");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.zj");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.zl");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.zn");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.zp");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.zr");
                        break;
                }
        } else if (BiomeHandler.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.zw");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.zx");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.zy");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.zz");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.aaa");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.aab");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.aac");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.aad");
                        break;
                }
        } else if (EntityBridge.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.aai");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.aak");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.aam");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.aao");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.aaq");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.aas");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.aau");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.aaw");
                        break;
                }
        } else if (ServerWrapper.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.aba");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.abb");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.abc");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.abd");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.abe");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.abf");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.abg");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.abh");
                        break;
                }
        } else if (AbilityAdapter.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.abl");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.abm");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.abn");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.abo");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.abp");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.abq");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.abr");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.abs");
                        break;
                }
        } else if (NbtItemAdapter.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.acc");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.acd");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.ace");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.acf");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.acg");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.ach");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.aci");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.acj");
                        break;
                }
        } else if (ResourcePackSender.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.aeu");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.aev");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.aew");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.aex");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.aey");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.aez");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.afa");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.afb");
                        break;
                }
        } else if (PacketHandler.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.afh");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.afj");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.afl");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.afn");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.afp");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.afr");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.aft");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.afv");
                        break;
                }
        } else if (ParticleLookup.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.afz");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.aga");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.agb");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.agc");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.agd");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.age");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.agf");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.agg");
                        break;
                }
        } else if (PlayerActionHandler.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.agk");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.agl");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.agm");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.agn");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.ago");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.agp");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.agq");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.agr");
                        break;
                }
        } else if (RayTraceBackend.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.ahe");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.ahf");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.ahg");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.ahh");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.ahi");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.ahj");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.ahk");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.ahl");
                        break;
                }
        } else if (AbstractRecipeHandler.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.ahr");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.ahv");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.ahz");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.aid");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.aih");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.ail");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.aip");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.ait");
                        break;
                }
        } else if (ShadowEntity.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.aiy");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.aiz");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.aja");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.ajb");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.ajc");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.ajd");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.aje");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.ajf");
                        break;
                }
        } else if (SlimeSizeSetter.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.aji");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.ajj");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.ajk");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.ajl");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.ajm");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.ajn");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.ajo");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.ajp");
                        break;
                }
        } else if (MerchantPacketHandler.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.ajt");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.aju");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.ajv");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.ajw");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.ajx");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.ajy");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.ajz");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.aka");
                        break;
                }
        } else if (TreeSpawner.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.ake");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.akf");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.akg");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.akh");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.aki");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.akj");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.akk");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.akl");
                        break;
                }
        } else if (WorldBridge.class == c) {
                switch (v) {
                    case v1_20_6:
                        clz = Class.forName("itemsadder.m.akq");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.akr");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.aks");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.akt");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.aku");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.akv");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.akw");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.akx");
                        break;
                }
        } else if (MobControl.class == c) {
                switch (v) {
                    case v1_20_6:
                        // This version loads its implementation from a different package than
                        // every other entry, so renaming or moving packages must keep this name in
                        // step.
                        clz = Class.forName("dev.lone.itemsadder.nms.mobgoal.impl.MobGoalNMS_v1_20_6");
                        break;
                    case v1_21_1:
                        clz = Class.forName("itemsadder.m.adc");
                        break;
                    case v1_21_3:
                        clz = Class.forName("itemsadder.m.adi");
                        break;
                    case v1_21_4:
                        clz = Class.forName("itemsadder.m.ado");
                        break;
                    case v1_21_5:
                        clz = Class.forName("itemsadder.m.adu");
                        break;
                    case v1_21_6:
                        clz = Class.forName("itemsadder.m.aea");
                        break;
                    case v1_21_7:
                        clz = Class.forName("itemsadder.m.aeg");
                        break;
                    case v1_21_8:
                        clz = Class.forName("itemsadder.m.aem");
                        break;
                }
        } else {
            // This type is rejected outright with an exception, unlike other unknown types, which
            // only log and return null.
            if (RecipebookWrapper.class == c) {
                throw new RuntimeException("Use RecipePacketHandler instead of IRecipebook!");
            }

            // Two error lines are logged, and null is then returned for any type not listed above.
            PluginLogger.error("Class not found for type: " + c.getName());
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
    public static Object createInstance(Class wrapperType) {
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
            return instantiate(wrapperType, clazz);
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
            return findConstructor(wrapper, paramTypes);
        } catch (ClassNotFoundException e) {
            // A missing implementation class is wrapped in an unchecked exception, so callers see
            // a missing class as a failure, unlike a missing constructor, which returns null.
            throw new RuntimeException(e);
        }
    }
}

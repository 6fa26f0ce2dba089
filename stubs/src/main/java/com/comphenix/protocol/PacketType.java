// Stand-in for the packet library (com.comphenix.protocol): packet types, only the constants the plug-in names.
package com.comphenix.protocol;

public class PacketType {
    public enum Protocol { HANDSHAKING, PLAY, STATUS, LOGIN, CONFIGURATION }

    public enum Sender { CLIENT, SERVER }

    private final Protocol protocol;
    private final Sender sender;
    private final String name;

    PacketType(Protocol protocol, Sender sender, String name) {
        this.protocol = protocol;
        this.sender = sender;
        this.name = name;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return protocol + "." + sender + "." + name;
    }

    public static class Play {
        public static class Server {
            private static PacketType t(String name) {
                return new PacketType(Protocol.PLAY, Sender.SERVER, name);
            }

            public static final PacketType ABILITIES = t("ABILITIES");
            public static final PacketType ADD_RESOURCE_PACK = t("ADD_RESOURCE_PACK");
            public static final PacketType AUTO_RECIPE = t("AUTO_RECIPE");
            public static final PacketType BLOCK_BREAK_ANIMATION = t("BLOCK_BREAK_ANIMATION");
            public static final PacketType BLOCK_CHANGE = t("BLOCK_CHANGE");
            public static final PacketType CHAT = t("CHAT");
            public static final PacketType COLLECT = t("COLLECT");
            public static final PacketType DISGUISED_CHAT = t("DISGUISED_CHAT");
            public static final PacketType ENTITY_DESTROY = t("ENTITY_DESTROY");
            public static final PacketType ENTITY_EQUIPMENT = t("ENTITY_EQUIPMENT");
            public static final PacketType ENTITY_HEAD_ROTATION = t("ENTITY_HEAD_ROTATION");
            public static final PacketType ENTITY_METADATA = t("ENTITY_METADATA");
            public static final PacketType ENTITY_STATUS = t("ENTITY_STATUS");
            public static final PacketType MOUNT = t("MOUNT");
            public static final PacketType NAMED_SOUND_EFFECT = t("NAMED_SOUND_EFFECT");
            public static final PacketType OPEN_SIGN_EDITOR = t("OPEN_SIGN_EDITOR");
            public static final PacketType OPEN_WINDOW = t("OPEN_WINDOW");
            public static final PacketType OPEN_WINDOW_MERCHANT = t("OPEN_WINDOW_MERCHANT");
            public static final PacketType RECIPES = t("RECIPES");
            public static final PacketType RECIPE_UPDATE = t("RECIPE_UPDATE");
            public static final PacketType RESPAWN = t("RESPAWN");
            public static final PacketType SCOREBOARD_SCORE = t("SCOREBOARD_SCORE");
            public static final PacketType SET_ACTION_BAR_TEXT = t("SET_ACTION_BAR_TEXT");
            public static final PacketType SET_SLOT = t("SET_SLOT");
            public static final PacketType SPAWN_ENTITY = t("SPAWN_ENTITY");
            public static final PacketType SYSTEM_CHAT = t("SYSTEM_CHAT");
        }

        public static class Client {
            private static PacketType t(String name) {
                return new PacketType(Protocol.PLAY, Sender.CLIENT, name);
            }

            public static final PacketType AUTO_RECIPE = t("AUTO_RECIPE");
            public static final PacketType BLOCK_DIG = t("BLOCK_DIG");
            public static final PacketType LOOK = t("LOOK");
            public static final PacketType PICK_ITEM_FROM_BLOCK = t("PICK_ITEM_FROM_BLOCK");
            public static final PacketType POSITION = t("POSITION");
            public static final PacketType POSITION_LOOK = t("POSITION_LOOK");
            public static final PacketType STEER_VEHICLE = t("STEER_VEHICLE");
            public static final PacketType TR_SEL = t("TR_SEL");
            public static final PacketType UPDATE_SIGN = t("UPDATE_SIGN");
            public static final PacketType USE_ENTITY = t("USE_ENTITY");
        }
    }

    public static class Configuration {
        public static class Server {
            public static final PacketType ADD_RESOURCE_PACK =
                    new PacketType(Protocol.CONFIGURATION, Sender.SERVER, "ADD_RESOURCE_PACK");
        }
    }

    /** The type of a game packet class; only the game packets the plug-in listens for and sends itself. */
    public static PacketType fromClass(Class<?> packetClass) {
        return switch (packetClass.getSimpleName()) {
            case "ClientboundResourcePackPushPacket" -> Play.Server.ADD_RESOURCE_PACK;
            default -> null;
        };
    }
}

package itemsadder.block;

import lombok.Generated;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

@Generated
public class EntitySettingsBuilder {
    @Generated
    private EntityModel model;
    @Generated
    private ConfigFile configFile;
    @Generated
    private String displayName;
    @Generated
    private boolean hasBossbar;
    @Generated
    private EntityType entityType;
    @Generated
    private boolean bossBarStyle$set;
    @Generated
    private BarStyle bossBarStyle$value;
    @Generated
    private boolean bossBarColor$set;
    @Generated
    private BarColor bossBarColor$value;
    @Generated
    private boolean jumpOnAttack;
    @Generated
    private Double maxHealth;
    @Generated
    private Float flyingSpeed;
    @Generated
    private Double movementSpeed;
    @Generated
    private boolean isSilent;
    @Generated
    private boolean canSunBurn;
    @Generated
    private boolean canDropLoot;
    @Generated
    private boolean mountOnInteract;
    @Generated
    private boolean shadow;
    @Generated
    private boolean invulnerable;
    @Generated
    private boolean gravity;
    @Generated
    private boolean ai;
    @Generated
    private boolean eyesHeight$set;
    @Generated
    private double eyesHeight$value;
    @Generated
    private SoundSet soundAmbient;
    @Generated
    private String soundAttack;
    @Generated
    private String soundHurt;
    @Generated
    private String soundDeath;
    @Generated
    private String allActionsPermission;

    @Generated
    EntitySettingsBuilder() {
    }

    @Generated
    public EntitySettingsBuilder setModel(EntityModel model) {
        this.model = model;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setConfigFile(@Nullable ConfigFile configFile) {
        this.configFile = configFile;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setHasBossbar(boolean hasBossbar) {
        this.hasBossbar = hasBossbar;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setEntityType(EntityType entityType) {
        this.entityType = entityType;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setBossBarStyle(BarStyle bossBarStyle) {
        this.bossBarStyle$value = bossBarStyle;
        this.bossBarStyle$set = true;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setBossBarColor(BarColor bossBarColor) {
        this.bossBarColor$value = bossBarColor;
        this.bossBarColor$set = true;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setJumpOnAttack(boolean jumpOnAttack) {
        this.jumpOnAttack = jumpOnAttack;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setMaxHealth(@Nullable Double maxHealth) {
        this.maxHealth = maxHealth;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setFlyingSpeed(@Nullable Float flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setMovementSpeed(@Nullable Double movementSpeed) {
        this.movementSpeed = movementSpeed;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setSilent(boolean isSilent) {
        this.isSilent = isSilent;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setCanSunBurn(boolean canSunBurn) {
        this.canSunBurn = canSunBurn;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setCanDropLoot(boolean canDropLoot) {
        this.canDropLoot = canDropLoot;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setMountOnInteract(boolean mountOnInteract) {
        this.mountOnInteract = mountOnInteract;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setGravity(boolean gravity) {
        this.gravity = gravity;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setAi(boolean ai) {
        this.ai = ai;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setEyesHeight(double eyesHeight) {
        this.eyesHeight$value = eyesHeight;
        this.eyesHeight$set = true;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setSoundAmbient(@Nullable SoundSet soundAmbient) {
        this.soundAmbient = soundAmbient;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setSoundAttack(@Nullable String soundAttack) {
        this.soundAttack = soundAttack;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setSoundHurt(@Nullable String soundHurt) {
        this.soundHurt = soundHurt;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setSoundDeath(@Nullable String soundDeath) {
        this.soundDeath = soundDeath;
        return this;
    }

    @Generated
    public EntitySettingsBuilder setAllActionsPermission(@Nullable String allActionsPermission) {
        this.allActionsPermission = allActionsPermission;
        return this;
    }

    @Generated
    public EntitySettings build() {
        BarStyle bossBarStyle = this.bossBarStyle$value;
        if (!this.bossBarStyle$set) bossBarStyle = EntitySettings.defaultBossBarStyle();
        BarColor bossBarColor = this.bossBarColor$value;
        if (!this.bossBarColor$set) bossBarColor = EntitySettings.defaultBossBarColor();
        double eyesHeight = this.eyesHeight$value;
        if (!this.eyesHeight$set) eyesHeight = EntitySettings.defaultEyesHeight();
        return new EntitySettings(model, configFile, displayName, hasBossbar, entityType, bossBarStyle, bossBarColor, jumpOnAttack, maxHealth, flyingSpeed, movementSpeed, isSilent, canSunBurn, canDropLoot, mountOnInteract, shadow, invulnerable, gravity, ai, eyesHeight, soundAmbient, soundAttack, soundHurt, soundDeath, allActionsPermission);
    }

    @Override
    @Generated
    public String toString() {
        return "EntitySettings.EntitySettingsBuilder(model=" + this.model + ", configFile=" + this.configFile + ", displayName=" + this.displayName + ", hasBossbar=" + this.hasBossbar + ", entityType=" + this.entityType + ", bossBarStyle$value=" + this.bossBarStyle$value + ", bossBarColor$value=" + this.bossBarColor$value + ", jumpOnAttack=" + this.jumpOnAttack + ", maxHealth=" + this.maxHealth + ", flyingSpeed=" + this.flyingSpeed + ", movementSpeed=" + this.movementSpeed + ", isSilent=" + this.isSilent + ", canSunBurn=" + this.canSunBurn + ", canDropLoot=" + this.canDropLoot + ", mountOnInteract=" + this.mountOnInteract + ", shadow=" + this.shadow + ", invulnerable=" + this.invulnerable + ", gravity=" + this.gravity + ", ai=" + this.ai + ", eyesHeight$value=" + this.eyesHeight$value + ", soundAmbient=" + this.soundAmbient + ", soundAttack=" + this.soundAttack + ", soundHurt=" + this.soundHurt + ", soundDeath=" + this.soundDeath + ", allActionsPermission=" + this.allActionsPermission + ")";
    }
}

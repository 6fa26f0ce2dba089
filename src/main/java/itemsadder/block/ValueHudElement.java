/*
 * Adds a float value kept between two bounds to a HUD element, plus three lists of triggers. The
 * value is read from and written to a per-player stat in the registry's pack server under
 * statName. The notify methods call change and threshold listeners with the player and an amount,
 * while update handlers are only stored here. Templates are built without a holder, so the
 * constructor sets the default value only for an instance with a holder whose stat has no stored
 * value.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public abstract class ValueHudElement extends HudElement {

    @Getter
    public final String statName;

    String text;

    float currentValue;

    final float defaultValue;
    @Getter
    final float minValue;
    @Getter
    final float maxValue;

    final List<TickTrigger> changeListeners = new ArrayList<>();
    final List<TimedTrigger> thresholdListeners = new ArrayList<>();
    final List<StatEventListener> updateHandlers = new ArrayList<>();

    public ValueHudElement(HudHolder hudHolder, String namespace, String id, String statName, int offset, boolean showAuto, boolean showCreative, boolean showUnderwater, boolean showRiding, float defaultValue, float firstBound, float secondBound, List worlds) {
        super(hudHolder, namespace, id, offset, showAuto, showCreative, showUnderwater, showRiding, worlds);
        this.statName = statName;
        this.defaultValue = defaultValue;
        // the bounds may be configured in either order
        float min = firstBound;
        float max = secondBound;
        // For example, min 20 and max 0 become the bounds 0 and 20.
        if (firstBound > secondBound) {
            min = secondBound;
            max = firstBound;
        }

        this.minValue = min;
        this.maxValue = max;

        // A stored value is kept, even one outside the bounds. Only a missing value is replaced by
        // the clamped default.
        if (this.holder != null && loadValue(null) == null) {
            clampAndSetValue(defaultValue);
        }
    }

    public void addChangeListener(TickTrigger changeListener) {
        this.changeListeners.add(changeListener);
    }

    /**
     * Returns the live list, so changes made through it affect this element.
     */
    public List<TickTrigger> getChangeListeners() {
        return this.changeListeners;
    }

    public void notifyChangeListeners(Player player, int amount) {
        // Listeners run in the order they were added.
        for (TickTrigger changeListener : this.changeListeners) {
            changeListener.onTick(this, player, amount);
        }
    }

    public void addThresholdListener(TimedTrigger thresholdListener) {
        this.thresholdListeners.add(thresholdListener);
    }

    public List<TimedTrigger> getThresholdListeners() {
        return this.thresholdListeners;
    }

    public void notifyThresholdListeners(Player player, int amount) {
        for (TimedTrigger thresholdListener : this.thresholdListeners) {
            thresholdListener.onTick(this, player, amount);
        }
    }

    public void addUpdateHandler(StatEventListener updateHandler) {
        this.updateHandlers.add(updateHandler);
    }

    public List<StatEventListener> getUpdateHandlers() {
        return this.updateHandlers;
    }

    /**
     * Gives a per-player copy the triggers of this template; the timed ones are cloned because
     * they count ticks.
     */
    <T extends ValueHudElement> T copyTriggersTo(T copy) {
        for (TickTrigger changeListener : this.changeListeners) {
            copy.addChangeListener((TickTrigger) changeListener.clone());
        }
        for (TimedTrigger thresholdListener : this.thresholdListeners) {
            copy.addThresholdListener((TimedTrigger) thresholdListener.clone());
        }
        // Update handlers are added as the same instances, so the template and its copies share
        // them.
        copy.updateHandlers.addAll(this.updateHandlers);
        return copy;
    }

    public float clampAndSetValue(float newValue) {
        // Reads the stored value first, falling back to the minimum, so the comparison is against
        // the player's actual stat.
        this.currentValue = getCurrentValue();
        // An unchanged value returns before clamping and before any write.
        if (newValue == this.currentValue) {
            return newValue;
        }
        // Clamps to the bounds. With bounds 0 to 20, 25 becomes 20 and -3 becomes 0.
        if (newValue > getMaxValue()) {
            newValue = getMaxValue();
        }
        if (newValue < getMinValue()) {
            newValue = getMinValue();
        }
        assert this.holder != null : "Holder must not be null when getting value";
        // Writes the clamped value to the player's stat on every real change.
        ItemRegistry.getInstance().packServer.handleValue(this.holder.player, this.statName, newValue);

        // Only a change in the integer part redraws. Going from 7.2 to 7.9 skips refresh, while
        // going from 7.9 to 8.1 calls it.
        if ((int) newValue != ((int) this.currentValue)) {
            refresh();
        }
        return newValue;
    }

    public float getCurrentValue() {
        @Nullable Float valueOnNullDefault = loadValue(null);
        // With no stored value the minimum is used, not defaultValue.
        if (valueOnNullDefault == null) {
            valueOnNullDefault = getMinValue();
        }
        return valueOnNullDefault;
    }

    @Nullable
    public Float loadValue(@Nullable Float defaultValue) {
        assert this.holder != null : "Holder must not be null when getting value";
        // The player and statName together key the stored float, and defaultValue is passed
        // through to getFloatValue.
        return ItemRegistry.getInstance().packServer.getFloatValue(this.holder.player, this.statName, defaultValue);
    }
}

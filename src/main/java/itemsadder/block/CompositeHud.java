/*
 * Shows a HUD element built from a list of font images whose glyphs are joined into one string.
 * Its value lives in a plain float field rather than in the per-player stat store that the parent
 * class reads. Every change to the image list is made under the list's own lock and is then
 * followed by refresh. refresh asks the holder to recalculate offsets and drops the cached text.
 * getText rebuilds the string once and reuses it until the next refresh, and getWidth sums the
 * widths of the same images.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CompositeHud extends ValueHudElement {

    /**
     * The list is wrapped by Collections.synchronizedList, but the loops below still take its lock
     * explicitly. Single calls are guarded by the wrapper, but a loop that reads size and then get
     * is not.
     */
    final List<FontImage> images;
    final int padding = 0;

    /**
     * Backing store for the value. It starts at 0 and is the only source read by getCurrentValue
     * and loadValue.
     */
    float stateValue;

    public CompositeHud(HudHolder hudHolder, String namespace, String id, String statName, int offset, boolean showAuto, boolean showCreative, boolean showUnderwater, boolean showRiding, float defaultValue, float firstBound, float secondBound, List worlds) {
        super(hudHolder, namespace, id, statName, offset, showAuto, showCreative, showUnderwater, showRiding, defaultValue, firstBound, secondBound, worlds);

        this.images = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Builds a new element with the same settings and the given holder. The copy's image list
     * starts empty, and triggers are not copied over.
     */
    public CompositeHud copyWithHolder(HudHolder hudHolder) {
        CompositeHud result = new CompositeHud(hudHolder, this.namespace, this.id, this.statName, this.offset, this.showAuto, this.showCreative, this.showUnderwater, this.showRiding, this.defaultValue, this.minValue, this.maxValue, this.worlds);
        refresh();
        return result;
    }

    @Override
    public float clampAndSetValue(float newValue) {
        // Unlike the parent, the new value is stored without clamping to the bounds, and nothing
        // is written to the stat store.
        if (this.stateValue == newValue) {
            return this.stateValue;
        }
        this.stateValue = newValue;
        return this.stateValue;
    }

    @Override
    public float getCurrentValue() {
        return this.stateValue;
    }

    @Override
    @Nullable
    public Float loadValue(@Nullable Float defaultValue) {
        // Ignores the passed default and never returns null. Because of this, the parent
        // constructor's default-value branch never runs for this type.
        return Float.valueOf(getCurrentValue());
    }

    @Override
    public int getWidth() {
        // A hidden element reports a width of 0.
        if (!shouldDisplay()) {
            return 0;
        }
        int size;
        // Summing under the lock keeps the total consistent while another thread edits the list.
        synchronized (this.images) {
            int width = 0;
            for (int i = 0; i < this.images.size(); i++) {
                width += this.images.get(i).getWidth();
            }
            size = width;
        }
        return size;
    }

    @Override
    public String getText() {
        // With no integer value set yet, nothing is drawn.
        if (this.value == null) {
            return "";
        }
        // Reuses the text built since the last refresh, because refresh sets dirty and clears the
        // cache.
        if (this.cachedText != null && !this.dirty) {
            return this.cachedText;
        }
        String result;
        synchronized (this.images) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.images.size(); i++) {
                sb.append(this.images.get(i).getCharacter());
            }
            // The glyphs go through applyOffset three times: by 0, then by the integer value, then
            // by the configured offset. For a value of 5 and an offset of 10, the calls receive 0,
            // 5 and 10 in turn.
            StringBuilder baseText = new StringBuilder(OffsetCharacters.applyOffset(sb.toString(), 0));
            StringBuilder valueText = new StringBuilder(OffsetCharacters.applyOffset(baseText.toString(), this.value.intValue()));
            this.cachedText = new StringBuilder(OffsetCharacters.applyOffset(valueText.toString(), this.offset)).toString();
            this.dirty = false;
            result = this.cachedText;
        }
        return result;
    }

    public void addImage(FontImage fontImage) {
        // refresh runs after the change, so the holder's offset recalculation sees the new image
        // list.
        synchronized (this.images) {
            this.images.add(fontImage);
        }
        refresh();
    }

    /**
     * The index must be between 0 and the current size, as List.add requires. Otherwise
     * IndexOutOfBoundsException is thrown and refresh never runs.
     */
    public void insertImage(int index, FontImage fontImage) {
        synchronized (this.images) {
            this.images.add(index, fontImage);
        }
        refresh();
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException before refresh.
     */
    public void removeImage(int index) {
        synchronized (this.images) {
            this.images.remove(index);
        }
        refresh();
    }

    /**
     * After clearing, getText still builds a string when a value is set, and getWidth returns 0.
     */
    public void clearImages() {
        synchronized (this.images) {
            this.images.clear();
        }
        refresh();
    }

    public int getImageCount() {
        int size;
        synchronized (this.images) {
            size = this.images.size();
        }
        return size;
    }

    @Override
    public HudElement copy(HudHolder hudHolder) {
        return copyWithHolder(hudHolder);
    }
}

package itemsadder.block;

import java.util.List;

/**
 * A HUD drawn as one image chosen by the value: the first frame stands for the min value and each
 * further frame for one more.
 */
public class FramesHud extends ValueHudElement {

    final List<FontImage> frames;

    public FramesHud(HudHolder hudHolder, String namespace, String id, String statName, List<FontImage> frames, int offset, boolean showAuto, boolean showCreative, boolean showUnderwater, boolean showRiding, float defaultValue, float firstBound, float secondBound, List worlds) {
        super(hudHolder, namespace, id, statName, offset, showAuto, showCreative, showUnderwater, showRiding, defaultValue, firstBound, secondBound, worlds);
        this.frames = frames;
    }

    FontImage getFrame() {
        int index = (int) getCurrentValue() - (int) this.minValue;
        return this.frames.get(Math.max(0, Math.min(index, this.frames.size() - 1)));
    }

    @Override
    public int getWidth() {
        if (!shouldDisplay()) {
            return 0;
        }
        return getFrame().getWidth();
    }

    @Override
    public String getText() {
        if (this.cachedText != null && !this.dirty) {
            return this.cachedText;
        }
        this.cachedText = OffsetCharacters.applyOffset(getFrame().getCharacter(), this.offset);
        this.dirty = false;
        return this.cachedText;
    }

    @Override
    public HudElement copy(HudHolder hudHolder) {
        return copyTriggersTo(new FramesHud(hudHolder, this.namespace, this.id, this.statName, this.frames, this.initialOffset, this.showAuto, this.showCreative, this.showUnderwater, this.showRiding, this.defaultValue, this.minValue, this.maxValue, this.worlds));
    }
}

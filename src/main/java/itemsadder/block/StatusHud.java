package itemsadder.block;

import java.util.List;

/**
 * A HUD drawn as a row of images, like the health bar: every image stands for two points of the
 * value, so an odd value shows one half image.
 */
public class StatusHud extends ValueHudElement {

    final HudDirection direction;
    final FontImage positiveImage;
    final FontImage halfImage;
    final FontImage negativeImage;
    final int maxPoints;

    public StatusHud(HudHolder hudHolder, String namespace, String id, String statName, HudDirection direction, FontImage positiveImage, FontImage halfImage, FontImage negativeImage, int offset, int maxPoints, boolean showAuto, boolean showCreative, boolean showUnderwater, boolean showRiding, float defaultValue, float firstBound, float secondBound, List worlds) {
        super(hudHolder, namespace, id, statName, offset, showAuto, showCreative, showUnderwater, showRiding, defaultValue, firstBound, secondBound, worlds);
        this.direction = direction;
        this.positiveImage = positiveImage;
        this.halfImage = halfImage;
        this.negativeImage = negativeImage;
        this.maxPoints = maxPoints;
    }

    /**
     * Images from left to right: full, half and empty ones for RIGHT, the reverse for LEFT.
     */
    FontImage[] getImages() {
        int count = (this.maxPoints - (int) this.minValue + 1) / 2;
        int points = Math.max(0, (int) getCurrentValue() - (int) this.minValue);
        FontImage[] images = new FontImage[count];
        for (int i = 0; i < count; i++) {
            FontImage image = points >= 2 * (i + 1) ? this.positiveImage : points == 2 * i + 1 ? this.halfImage : this.negativeImage;
            images[this.direction == HudDirection.LEFT ? count - 1 - i : i] = image;
        }
        return images;
    }

    @Override
    public int getWidth() {
        if (!shouldDisplay()) {
            return 0;
        }
        int width = 0;
        for (FontImage image : getImages()) {
            width += image.getWidth();
        }
        return width;
    }

    @Override
    public String getText() {
        if (this.cachedText != null && !this.dirty) {
            return this.cachedText;
        }
        StringBuilder sb = new StringBuilder();
        for (FontImage image : getImages()) {
            sb.append(image.getCharacter());
        }
        this.cachedText = OffsetCharacters.applyOffset(sb.toString(), this.offset);
        this.dirty = false;
        return this.cachedText;
    }

    @Override
    public HudElement copy(HudHolder hudHolder) {
        return copyTriggersTo(new StatusHud(hudHolder, this.namespace, this.id, this.statName, this.direction, this.positiveImage, this.halfImage, this.negativeImage, this.initialOffset, this.maxPoints, this.showAuto, this.showCreative, this.showUnderwater, this.showRiding, this.defaultValue, this.minValue, this.maxValue, this.worlds));
    }
}

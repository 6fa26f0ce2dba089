/*
 * Mutable width and height pair: defaultSize is 64x32 from TextureLayers, toString gives "64x32"
 * style text, and isZero needs both values to be zero.
 */
package itemsadder.block;

class TextureSize {
    public int height;
    public int width;

    public static TextureSize defaultSize() {
        return new TextureSize(TextureLayers.UNIT_WIDTH, TextureLayers.UNIT_HEIGHT);
    }

    public TextureSize() {
    }

    public TextureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }

    public boolean isZero() {
        return this.width == 0 && this.height == 0;
    }
}

package itemsadder.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Armor pieces that share a color get the next free one, as LegacyArmorFactory asks for it. */
class ArmorColorTest {

    @Test
    void takenColorsMoveUpAndWrapDownwardAtTheTop() {
        HashMap<Integer, CustomItem> taken = new HashMap<>();
        taken.put(5, null);
        taken.put(6, null);
        assertEquals(7, ArmorAtlasGenerator.findFreeRgb(5, taken));
        assertEquals(9, ArmorAtlasGenerator.findFreeRgb(9, taken));

        taken.put(16777214, null);
        taken.put(16777213, null);
        assertEquals(16777212, ArmorAtlasGenerator.findFreeRgb(16777214, taken));
    }
}

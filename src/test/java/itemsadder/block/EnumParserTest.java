package itemsadder.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.junit.jupiter.api.Test;

/** The names content files give for enum values: exact names, legacy names and aliases. */
class EnumParserTest {

    @Test
    void unknownOrBlankNamesGiveTheDefaultAndOnlyUnknownOnesReportIt() {
        AtomicInteger failures = new AtomicInteger();
        assertEquals(SoundCategory.BLOCKS, EnumParser.parseEnumOrRunOnFail("BLOCKS", SoundCategory.class, null, failures::incrementAndGet));
        assertEquals(SoundCategory.MUSIC, EnumParser.parseEnumOrRunOnFail(" ", SoundCategory.class, SoundCategory.MUSIC, failures::incrementAndGet));
        assertEquals(0, failures.get());
        assertEquals(SoundCategory.MUSIC, EnumParser.parseEnumOrRunOnFail("NOPE", SoundCategory.class, SoundCategory.MUSIC, failures::incrementAndGet));
        assertEquals(1, failures.get());
        assertFalse(EnumParser.isValidEnum(null, SoundCategory.class));
        assertTrue(EnumParser.isValidEnum("BLOCKS", SoundCategory.class));
    }

    @Test
    void soundCategoryIsCaseFreeAndFallsBackToMasterOnlyForUnknownNames() {
        assertEquals(SoundCategory.PLAYERS, EnumParser.parseSoundCategory("players", SoundCategory.BLOCKS));
        assertEquals(SoundCategory.BLOCKS, EnumParser.parseSoundCategory(null, SoundCategory.BLOCKS));
        assertEquals(SoundCategory.MASTER, EnumParser.parseSoundCategory("nope", SoundCategory.BLOCKS));
    }

    @Test
    void legacyNamesMapToTheCurrentConstants() {
        assertEquals(Particle.DUST, EnumParser.parseParticle("REDSTONE"));
        assertEquals(Particle.NOTE, EnumParser.parseParticle("NOTE"));
        assertEquals(Particle.NOTE, EnumParser.parseParticle("minecraft:note"));
        assertNull(EnumParser.parseParticle("NOT_A_PARTICLE"));
        assertEquals(ItemFlag.HIDE_ADDITIONAL_TOOLTIP, EnumParser.parseItemFlag("HIDE_POTION_EFFECTS"));
        assertEquals(Material.SHORT_GRASS, EnumParser.parseMaterial("grass"));
        assertEquals(Enchantment.POWER, EnumParser.parseEnchantment("ARROW_DAMAGE"));
    }

    @Test
    void equipmentSlotTakesExactNamesAndFriendlyAliases() {
        assertEquals(EquipmentSlot.OFF_HAND, EnumParser.parseEquipmentSlot("OFF_HAND"));
        assertEquals(EquipmentSlot.HAND, EnumParser.parseEquipmentSlot("Main_Hand"));
        assertEquals(EquipmentSlot.FEET, EnumParser.parseEquipmentSlot("boots"));
        assertNull(EnumParser.parseEquipmentSlot("tail"));
    }
}

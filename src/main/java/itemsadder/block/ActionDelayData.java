package itemsadder.block;

/**
 * Читает и записывает целочисленное значение с индексом 2
 */
public class ActionDelayData extends ActionDataBase {
    @Override

    public int getDelay() {
        // Slot 2 of the integer store holds the delay; the cast assumes read returns an Integer
        // and unboxing fails on null.
        return handle.getIntegers().read(2);
    }

    @Override

    public void setDelay(int value) {
        // Must use the same slot 2 as getDelay, or reads and writes diverge.
        handle.getIntegers().write(2, value);
    }
}

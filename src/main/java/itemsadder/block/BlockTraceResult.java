package itemsadder.block;

/**
 * Outcome of scanning a block region against a set of wanted blocks.
 */
public enum BlockTraceResult {
    NOTHING,        // в области нет блоков, кроме воздуха
    MATCHED_BLOCK,  // в области есть хотя бы один блок из списка
    ANOTHER_BLOCK   // в области есть блоки, но ни один не совпадает со списком
}

package itemsadder.block;

/**
 * Runs one action of a custom entity for the event being handled and tells how it went.
 */
@FunctionalInterface
public interface Transformer {
    TransformResult accept(AbstractRecipeComponent component);
}

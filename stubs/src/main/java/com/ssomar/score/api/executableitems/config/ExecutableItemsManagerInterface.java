// Stand-in for ExecutableItems (com.ssomar.score): the configured items by id.
package com.ssomar.score.api.executableitems.config;

import java.util.Optional;

public interface ExecutableItemsManagerInterface {
    Optional<ExecutableItemInterface> getExecutableItem(String id);
}

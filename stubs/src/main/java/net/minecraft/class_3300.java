// Stand-in for Minecraft's ResourceManager (class_3300).
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public interface class_3300 {
    /** getResource. */
    Optional<class_3298> method_14486(class_2960 id);

    /** findResources: every resource under assets/<ns>/<startingPath>/ whose id passes the filter. */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter);
}

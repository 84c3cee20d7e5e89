// Stand-in for the LuckPerms mod: the served API's interfaces answered by proxies, each user's nodes kept in memory (exact match).
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

public final class LuckPermsStandIn {
    private final Map<UUID, Map<String, Boolean>> nodes = new HashMap<>();
    private final Map<UUID, User> loaded = new HashMap<>();
    private final List<Consumer<? super UserDataRecalculateEvent>> recalcListeners = new CopyOnWriteArrayList<>();
    private final LuckPerms api;

    private LuckPermsStandIn() {
        UserManager users = proxy(UserManager.class, (m, a) -> m.getName().equals("getUser") && a[0] instanceof UUID id ? loaded.get(id) : null);
        EventBus bus = proxy(EventBus.class, (m, a) -> {
            if (!m.getName().equals("subscribe")) return null;
            Class<?> type = (Class<?>) a[a.length - 2];
            @SuppressWarnings("unchecked") Consumer<? super UserDataRecalculateEvent> handler = (Consumer<? super UserDataRecalculateEvent>) a[a.length - 1];
            if (type == UserDataRecalculateEvent.class) recalcListeners.add(handler);
            // Subscriptions to any other event type are accepted but never fire, unlike LuckPerms.
            return proxy(EventSubscription.class, (m2, a2) -> m2.getName().equals("close") ? recalcListeners.remove(handler) : null);
        });
        // Any API method other than these two gives null here, where LuckPerms returns working
        // services.
        api = proxy(LuckPerms.class, (m, a) -> switch (m.getName()) {
            case "getUserManager" -> users;
            case "getEventBus" -> bus;
            default -> null;
        });
    }

    /** Makes the stand-in the server's LuckPerms, as the mod does when it enables. */
    public static LuckPermsStandIn install() {
        LuckPermsStandIn lp = new LuckPermsStandIn();
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, lp.api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register the LuckPerms stand-in", e);
        }
        return lp;
    }

    /** Loads a user, as LuckPerms does when the player joins. */
    public void loadUser(UUID uuid, String name) {
        Map<String, Boolean> userNodes = nodes.computeIfAbsent(uuid, u -> new HashMap<>());
        // Only a node set on this user itself counts, giving UNDEFINED when unset; unlike
        // LuckPerms, no groups, wildcards, defaults or contexts are resolved.
        CachedPermissionData permissions = proxy(CachedPermissionData.class, (m, a) ->
                m.getName().equals("checkPermission") ? Tristate.of(userNodes.get((String) a[0])) : null);
        CachedDataManager data = proxy(CachedDataManager.class, (m, a) -> m.getName().equals("getPermissionData") ? permissions : null);
        loaded.put(uuid, proxy(User.class, (m, a) -> switch (m.getName()) {
            case "getUniqueId" -> uuid;
            case "getUsername" -> name;
            case "getCachedData" -> data;
            default -> null;
        }));
    }

    /** Sets a node on a user, then fires the recalculation event as LuckPerms does. */
    public void setNode(UUID uuid, String node, boolean value) {
        nodes.computeIfAbsent(uuid, u -> new HashMap<>()).put(node, value);
        User user = loaded.get(uuid);
        if (user == null) return;
        UserDataRecalculateEvent event = proxy(UserDataRecalculateEvent.class, (m, a) -> switch (m.getName()) {
            case "getUser" -> user;
            case "getData" -> user.getCachedData();
            case "getLuckPerms" -> api;
            case "getEventType" -> UserDataRecalculateEvent.class;
            default -> null;
        });
        for (Consumer<? super UserDataRecalculateEvent> l : recalcListeners) l.accept(event);
    }

    private interface Answer { Object answer(Method m, Object[] args); }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> switch (m.getName()) {
            case "toString" -> type.getSimpleName() + " stand-in";
            case "hashCode" -> System.identityHashCode(p);
            case "equals" -> p == a[0];
            default -> answer.answer(m, a == null ? new Object[0] : a);
        });
    }
}

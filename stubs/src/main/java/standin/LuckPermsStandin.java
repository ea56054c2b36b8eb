// Stand-in for the LuckPerms plugin: registers with LuckPermsProvider an API whose users load on
// request and log when their cached data is invalidated. Other API members are not served.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class LuckPermsStandin extends JavaPlugin {
    private final UserManager userManager = implement(UserManager.class, "loadUser",
            args -> CompletableFuture.completedFuture(loadUser((UUID) args[0])));

    @Override
    public void onEnable() {
        provider("register", implement(LuckPerms.class, "getUserManager", args -> userManager));
    }

    @Override
    public void onDisable() {
        provider("unregister");
    }

    private User loadUser(UUID id) {
        getLogger().info("Loaded user " + id);
        CachedDataManager cachedData = implement(CachedDataManager.class, "invalidate", args -> {
            getLogger().info("Invalidated cached data of user " + id);
            return null;
        });
        return implement(User.class, "getCachedData", args -> cachedData);
    }

    /** LuckPermsProvider's register and unregister are the API's own internal hooks for its plugin. */
    private static void provider(String name, Object... args) {
        try {
            Method method = args.length == 0 ? LuckPermsProvider.class.getDeclaredMethod(name)
                    : LuckPermsProvider.class.getDeclaredMethod(name, LuckPerms.class);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static <T> T implement(Class<T> type, String served, Function<Object[], Object> body) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object's equals, hashCode and toString reach this handler too, so they throw like
            // every method but the served one.
            if (!method.getName().equals(served)) {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not served by the stand-in");
            }
            return body.apply(args);
        }));
    }
}

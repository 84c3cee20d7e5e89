// Stand-in game host: the console, run with the mods' mixins woven in. Arguments: [gameDir] [--dedicated] [--luckperms] [playerName]; each line read is run, then one tick.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        if (Main.class.getClassLoader() == Weaving.class.getClassLoader()) {
            // Runs again as a class of the game, with the mods' mixins woven in.
            ClassLoader game = Weaving.start();
            Thread.currentThread().setContextClassLoader(game);
            game.loadClass(Main.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        List<String> plain = new ArrayList<>();
        boolean dedicated = false, luckPerms = false;
        for (String arg : args) {
            switch (arg) {
                case "--dedicated" -> dedicated = true;
                case "--luckperms" -> luckPerms = true;
                default -> plain.add(arg);
            }
        }
        Path gameDir = Path.of(plain.size() > 0 ? plain.get(0) : "run").toAbsolutePath();
        String name = plain.size() > 1 ? plain.get(1) : "Player";
        Game game = Game.start(gameDir, dedicated, luckPerms, name);
        game.tick();
        Output.take();
        System.out.println("[game] " + name + " joined " + (dedicated ? "a dedicated server" : "singleplayer")
                + (luckPerms ? " with LuckPerms" : "") + "; game directory " + gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            game.run(line);
        }
    }
}

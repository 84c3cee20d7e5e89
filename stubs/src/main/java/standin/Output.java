// Stand-in game host: the console's output; Minecraft's § colour codes are left out.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Output {
    private Output() {}

    private static final List<String> captured = new ArrayList<>();

    public static synchronized void line(String text) {
        String plain = text.replaceAll("§.", "");
        captured.add(plain);
        System.out.println(plain);
    }

    /** The lines printed since the last call. */
    public static synchronized List<String> take() {
        List<String> out = new ArrayList<>(captured);
        captured.clear();
        return out;
    }
}

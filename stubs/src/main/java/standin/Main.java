// Stand-in host: the console, reading lines from standard input (Minecraft is not served here).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Boots a game in the current folder and runs each line of standard input until quit or end of input. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        boolean echo = System.console() == null;
        Game game = new Game(Path.of(""), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (game.isRunning() && (line = in.readLine()) != null) {
            if (echo) {
                System.out.println("> " + line);
            }
            try {
                game.run(line);
            } catch (RuntimeException exception) {
                System.out.println("[game] Error: " + exception);
                exception.printStackTrace(System.out);
            }
        }
        game.close();
    }
}

// Stand-in host: the in-process client of the first player, with its screen input, `shot` and `frame` (Minecraft is not served here).
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class Client implements ClientSide {
    private static final int BACKSPACE = 259;
    private final Game game;
    private final String playerName;
    private final Minecraft minecraft;
    private Map<EntityType<?>, EntityRenderer<?>> renderers;
    private int mouseX = -1;
    private int mouseY = -1;

    /** The client of the game's first player; its commands run on the server as that player. */
    public Client(Game game) {
        this.game = game;
        this.playerName = game.player().m_36316_().getName();
        // Commands this client sends go straight to the server's command dispatcher as the player
        // looked up at that moment, so they still work after a restart replaces the player. In
        // Minecraft, the client sends them to the server as packets instead.
        this.minecraft = new Minecraft(new ClientPacketListener(
                command -> game.server().m_129892_().m_230957_(player().m_20203_(), command)));
    }

    /** The client's player (looked up again, as a restart makes a new one). */
    public ServerPlayer player() {
        return game.server().m_6846_().m_11255_(playerName);
    }

    @Override
    public boolean isFor(ServerPlayer player) {
        return player == player();
    }

    /** The client runs on the console's thread, so queued work runs at once. */
    @Override
    public void execute(Runnable work) {
        work.run();
    }

    @Override
    public void tick() {
        if (minecraft.screen != null) {
            minecraft.screen.m_86600_();
        }
    }

    /** The console's client lines: screen, click, type, scroll, shot, frame. */
    @Override
    public boolean run(String line) {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        try {
            String out = switch (words[0]) {
                case "screen" -> {
                    if (words.length > 1) {
                        minecraft.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    }
                    yield screen();
                }
                case "click" -> click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                case "type" -> type(line.substring(Math.min(line.length(), 5)));
                case "scroll" -> scroll(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Double.parseDouble(words[3]));
                case "shot" -> shot(rest);
                case "frame" -> frame();
                default -> null;
            };
            if (out == null) {
                return false;
            }
            game.print(out);
        } catch (RuntimeException | IOException exception) {
            game.print("[client] Usage: screen [<guiWidth> <guiHeight>] | click <x> <y> | type <text> | scroll <x> <y> <amount> | shot <file.png> | frame ("
                    + exception + ")");
        }
        return true;
    }

    /** `screen [<guiWidth> <guiHeight>]`: (after resizing the GUI) the open screen's title, shown widgets and drawn texts. */
    public String screen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return "[screen] none";
        }
        StringBuilder out = new StringBuilder("[screen] " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        int hidden = 0;
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && !widget.f_93624_) {
                hidden++;
            } else {
                out.append("\n  ").append(describe(child));
            }
        }
        out.append("\n  (").append(hidden).append(" hidden widgets)");
        out.append("\n  text: ").append(String.join(" | ", render().texts()));
        return out.toString();
    }

    /** `click <x> <y>`: the left button pressed there. */
    public String click(int x, int y) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return "[click] no screen open";
        }
        mouseX = x;
        mouseY = y;
        GuiEventListener target = screen.children().stream().filter(child -> child.isMouseOver(x, y)).findFirst().orElse(null);
        screen.mouseClicked(x, y, 0);
        return "[click] " + (target == null ? "nothing at " + x + " " + y : describe(target));
    }

    /** `type <text>`: each character typed into the focused field; "\b" is backspace. */
    public String type(String text) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return "[type] no screen open";
        }
        boolean taken = false;
        String[] parts = text.split("\\\\b", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                taken |= screen.keyPressed(BACKSPACE, 0, 0);
            }
            for (char character : parts[i].toCharArray()) {
                taken |= screen.charTyped(character, 0);
            }
        }
        return taken ? "[type] " + screen.children().stream().filter(GuiEventListener::m_93696_).findFirst().map(this::describe).orElse("")
                : "[type] no focused field";
    }

    /** `scroll <x> <y> <amount>`: the wheel turned there (positive is up). */
    public String scroll(int x, int y, double amount) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return "[scroll] no screen open";
        }
        mouseX = x;
        mouseY = y;
        return "[scroll] " + (screen.m_6050_(x, y, amount) ? "scrolled" : "nothing to scroll");
    }

    /** `shot <file.png>`: the open screen saved as an image. */
    public String shot(String file) throws IOException {
        if (minecraft.screen == null) {
            return "[shot] no screen open";
        }
        BufferedImage image = new BufferedImage(minecraft.screen.f_96543_ * GuiGraphics.SCALE, minecraft.screen.f_96544_ * GuiGraphics.SCALE,
                BufferedImage.TYPE_INT_RGB);
        render(image);
        ImageIO.write(image, "png", new File(file));
        return "[shot] " + file + " " + image.getWidth() + "x" + image.getHeight();
    }

    /** `frame`: every entity with a renderer in the player's level rendered once: texture, labels, layers and posed parts. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String frame() {
        if (renderers == null) {
            renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        }
        List<String> out = new ArrayList<>();
        for (Entity entity : ((ServerLevel) player().m_9236_()).m_8583_()) {
            EntityRenderer renderer = renderers.get(entity.getType());
            if (renderer == null) {
                continue;
            }
            renderer.drawn.clear();
            // The entity is rendered into a new pose stack and an empty buffer source, so no
            // vertices or pixels are produced. The frame output comes from the renderer's drawn
            // list, which is cleared just above. Minecraft's renderers have no such list; they
            // write vertices into the buffer source.
            renderer.m_7392_(entity, entity.m_146908_(), 0, new PoseStack(), new MultiBufferSource() {
            }, 0xF000F0);
            out.add(String.format(Locale.ROOT, "[frame] %s %s at (%.1f, %.1f, %.1f)%s", entity.getType(), Game.npcName(entity),
                    entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_6047_() ? " crouching" : ""));
            renderer.drawn.forEach(line -> out.add("  " + line));
            if (renderer instanceof LivingEntityRenderer living && living.getModel() instanceof HumanoidModel model) {
                out.add("  head " + model.f_102808_ + "  body " + model.f_102810_);
                out.add("  rightArm " + model.f_102811_ + "  leftArm " + model.f_102812_);
                out.add("  rightLeg " + model.f_102813_ + "  leftLeg " + model.f_102814_);
            }
        }
        return out.isEmpty() ? "[frame] nothing to render" : String.join("\n", out);
    }

    /** Renders only to learn the texts drawn (into one pixel, as the picture is not wanted). */
    private GuiGraphics render() {
        return render(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
    }

    /** The world behind is a plain sky colour. */
    private GuiGraphics render(BufferedImage image) {
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.m_280509_(0, 0, minecraft.screen.f_96543_, minecraft.screen.f_96544_, 0xFF6A8CB8);
        minecraft.screen.m_88315_(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    private String describe(GuiEventListener child) {
        if (!(child instanceof AbstractWidget widget)) {
            return child.getClass().getSimpleName();
        }
        String text = widget instanceof EditBox box ? "field \"" + box.m_94155_() + "\"" + (box.hint() == null ? "" : " (" + box.hint().getString() + ")") : "button \"" + widget.m_6035_().getString() + "\"";
        return String.format("%s at %d %d size %dx%d%s%s", text, widget.m_252754_(), widget.m_252907_(), widget.m_5711_(), widget.m_93694_(),
                widget.f_93623_ ? "" : " inactive", widget.m_93696_() && widget instanceof EditBox ? " focused" : "");
    }
}

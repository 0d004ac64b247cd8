// Stand-in for Minecraft's synched-data key (the game is not served here).
package net.minecraft.network.syncher;

/**
 * Unlike the game's, equals ignores the id.
 */
public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

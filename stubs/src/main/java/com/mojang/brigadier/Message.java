// Stand-in for Brigadier's message interface (the real library is not served here).
package com.mojang.brigadier;

public interface Message {
    String getString();
}

// Stand-in for Brigadier's marker for kinds of command errors (the real library is not served here).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}

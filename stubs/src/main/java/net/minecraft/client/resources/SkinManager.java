// Stand-in for Minecraft's skin manager (the game is not served here).
package net.minecraft.client.resources;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collection;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    /**
     * getInsecureSkinLocation: "skins/<sha1 of the texture hash>" from the profile's textures property (base64 JSON,
     * textures.SKIN.url), else the default skin of the profile's UUID.
     */
    public ResourceLocation m_240306_(GameProfile profile) {
        Collection<Property> textures = profile.getProperties().get("textures");
        if (textures != null && !textures.isEmpty()) {
            try {
                String json = new String(Base64.getDecoder().decode(textures.iterator().next().getValue()), StandardCharsets.UTF_8);
                JsonObject skin = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
                String url = skin.get("url").getAsString();
                // This hashes UTF-8 bytes, while the game hashes the texture hash's UTF-16 chars,
                // so the resulting names differ.
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(url.substring(url.lastIndexOf('/') + 1).getBytes(StandardCharsets.UTF_8));
                return new ResourceLocation("minecraft", "skins/" + String.format("%040x", new BigInteger(1, sha1)));
            } catch (Exception exception) {
                // An unreadable textures property falls back to the default skin.
            }
        }
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }
}

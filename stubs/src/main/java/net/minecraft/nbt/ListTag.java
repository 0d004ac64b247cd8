// Stand-in for Minecraft's NBT list tag: a list whose elements all have one tag type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * set and remove throw UnsupportedOperationException in this stub; the game's list supports both.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> elements = new ArrayList<>();
    /** The type id of the elements; 0 while the list is empty. */
    private byte elementType;

    /** The type id of the elements, 0 for an empty list. */
    byte getElementType() {
        return elements.isEmpty() ? 0 : elementType;
    }

    /** The compound at index, or an empty compound when that element is not one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override
    public Tag get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag, isEmpty());
        elements.add(index, tag);
        elementType = tag.getId();
    }

    private void checkType(Tag tag, boolean onlyElement) {
        Objects.requireNonNull(tag, "tag");
        if (!onlyElement && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of type " + getElementType());
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag element : elements) {
            copy.add(element.m_6426_());
        }
        return copy;
    }

    @Override
    public String toString() {
        return elements.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
